/*
 * Keeps download tasks in step with network connectivity while the process lives. On creation it
 * registers a receiver for connectivity broadcasts and asks the DownloadManager singleton to load
 * previously saved tasks; on destruction it unregisters that receiver. When a broadcast arrives
 * while AwsClient reports foreground, a Wi-Fi connection resumes every Downloader in the manager's
 * list and a mobile-only connection pauses them, each with a toast.
 */
package com.evvalio.byod.portal.modellib.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.R;

import java.util.List;

public class DownLoadService extends Service {

    private DownloadManager downloadManager;
    /**
     * Created with the service so the very same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver connectionChangedReceiver = new ConnectionChangeRecive();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the receiver again through onCreate; the intent itself is not read.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionChangedReceiver, filter);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectionChangedReceiver);
    }

    /**
     * 初始化
     */
    private void init() {
        this.downloadManager = DownloadManager.getInstance();   //获取断点下载管理器
        this.downloadManager.initLocalDownload(this);   //初始化已下载任务
    }

    /**
     * 停止所有下载任务
     */
    private void stopAllDownloader() {
        // Runs on AsyncTask's shared background executor because the receiver calls this from
        // onReceive; a null or empty list leaves nothing to do.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<Downloader> downloadList = DownloadManager.getInstance().getDownloadList();
                if (downloadList != null && downloadList.size() > 0) {
                    for (Downloader downloader : downloadList) {
                        downloader.pause();
                    }
                }
            }
        });
    }

    /**
     * 恢复所有下载任务
     */
    private void resumeAllDownloader() {
        // Same background pattern as stopAllDownloader; each Downloader's own resume decides
        // whether to wake a waiting loop or start over.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<Downloader> downloadList = DownloadManager.getInstance().getDownloadList();
                if (downloadList != null && downloadList.size() > 0) {
                    for (Downloader downloader : downloadList) {
                        downloader.resume();

                    }
                }


            }
        });
    }


    private class ConnectionChangeRecive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Broadcasts are ignored while AwsClient does not report foreground, so no toast
                // is shown and downloads are neither paused nor resumed.
                if(!AwsClient.getInstance().isForeground())return;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                String toastMessage = null;
                NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                if (NetworkInfo.State.CONNECTED == wifiState) {
                    toastMessage = AwsClient.getInstance().getmContext().getString(R.string.portal_network_wifi);
                    resumeAllDownloader();
                } else {
                    // Wi-Fi wins when both are reported connected; mobile is checked only
                    // otherwise and may be absent on some devices, hence the null check.
                    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
                    if (NetworkInfo.State.CONNECTED == mobileState) {
                        toastMessage = AwsClient.getInstance().getmContext().getString(R.string.portal_network_yidong);
                        //移动流量下不自动继续
                        stopAllDownloader();
                    }
                }
                // When neither network is connected the message stays null, so no toast appears
                // and tasks keep their current state.
                if(!TextUtils.isEmpty(toastMessage))
                    Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            }
        }
    }


}

/*
 * Reacts to three broadcasts: package removal, package addition, and the custom
 * ACTION_INSTALL_APP. For removal and addition it first loads the shared LocalAppManager pages if
 * they are still null, so the lookups that follow have data to work on. On removal it checks with
 * the package manager that the package is really gone. It then drops the app from the local list
 * unless it is a recommended app, and reports the uninstall to PortalApi. On addition it finds the
 * matching entry in the to-install list, marks it installed with the device's version, and moves
 * it into the local list. It then removes its download task and reports the install, and the
 * callback deletes the downloaded APK.
 */
package com.evvalio.byod.portal.modellib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.http.ApiCallback;
import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ReceiverAppInstall extends BroadcastReceiver {
    /**
     * Custom action whose data URI points at an APK file to hand to the system package installer.
     */
    public static final String ACTION_INSTALL_APP = "com.evvalio.byod.portal.action.install_app";
    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
            // Package broadcasts carry data such as "package:com.example.app", so stripping the
            // scheme leaves the bare package name, which serves as the real app id.
            final String realAppId = intent.getDataString().replace("package:","");
            if(LocalAppManager.getInstance().getLocalAppPages() == null) {
                LocalAppManager.getInstance().initLocalAppPages(context);
            }
            // A removal broadcast can arrive while the package is still present, as during an
            // in-place update; the package-manager check skips removal and reporting in that case.
            if(!appInstalled(context,realAppId)){
                final AppItem appItem = LocalAppManager.getInstance().getAppById(realAppId);
                // Recommended apps keep their entry in the local list after uninstall; only other
                // apps are removed from it.
                if(!LocalAppManager.getInstance().isRecommendApp(appItem)){
                    LocalAppManager.getInstance().removeAppItem(appItem);
                }

                // Every outcome is ignored, so the uninstall report is fire-and-forget and a
                // failure leaves local state unchanged.
                ApiCallback callback = new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                    }

                    @Override
                    public void onFailer(int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onError(AslpError error) {
                    }
                };
                PortalApi.uninstallApp(context,realAppId, PortalEnv.getInstance().getDevice().getDeviceId(),callback);

            }


        }else if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
            final String realAppId = intent.getDataString().replace("package:","");
            if(LocalAppManager.getInstance().getLocalAppPages() == null) {
                LocalAppManager.getInstance().initLocalAppPages(context);
            }

            // Only the first to-install entry whose real app id matches is handled; the break
            // after reporting ends the loop, which also keeps iteration from continuing after
            // remove() has changed this same list.
            for(final AppItem appItem:LocalAppManager.getInstance().getToInstallApps()){
                if(!appItem.getRealAppId().equals(realAppId))
                    continue;
                appItem.setInstalled(true);
                // Version is settled in two steps: an upgrade first takes its pending new version,
                // then the version name reported by the package manager overrides it if present.
                // Example: newVersion "2.0" and installed "2.0.1" gives stored version "2.0.1".
                if(appItem.isUpgrade()&&!TextUtils.isEmpty(appItem.getNewVersion())){
                    appItem.setVersion(appItem.getNewVersion());
                }
                String localVerName = PackageUtil.getAppVersion(context,realAppId);
                if(!TextUtils.isEmpty(localVerName)){
                    appItem.setVersion(localVerName);
                    // Once the real installed version is known, any pending new-version info kept
                    // in PortalEnv for this app id is cleared.
                    if(PortalEnv.getInstance().getNewVerInfo(appItem.getAppId())!=null){
                        PortalEnv.getInstance().removeVerInfo(appItem.getAppId());
                    }
                }
                appItem.setState(0);
                // Adds the entry when the local list lacks it and updates it otherwise, so a
                // reinstall does not create a second entry.
                if(!LocalAppManager.getInstance().containsApp(appItem)){
                    LocalAppManager.getInstance().addAppItem(appItem);
                }else {
                    LocalAppManager.getInstance().updateAppItem(appItem);
                }

                LocalAppManager.getInstance().getToInstallApps().remove(appItem);

                // The finished download task is looked up by app id and dropped from
                // DownloadManager.
                Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
                DownloadManager.getInstance().removeDownload(downloader);

                // All three outcomes delete the downloaded file at download folder + appId +
                // ".apk", so the APK is cleaned up whatever the server answers.
                ApiCallback callback = new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        File file = new File(DownloadManager.getDefaultDownloadFolder(context)+appItem.getAppId()+".apk");
                        if(file.exists())
                            file.delete();
                    }

                    @Override
                    public void onFailer(int errorCode, String errorMsg) {
                        File file = new File(DownloadManager.getDefaultDownloadFolder(context)+appItem.getAppId()+".apk");
                        if(file.exists())
                            file.delete();
                    }

                    @Override
                    public void onError(AslpError error) {
                        File file = new File(DownloadManager.getDefaultDownloadFolder(context)+appItem.getAppId()+".apk");
                        if(file.exists())
                            file.delete();
                        downloader.apkInstalled();
                    }
                };
                // Reports the version settled above, i.e. the installed version name when one was
                // readable.
                PortalApi.reportAppInstalled(context,appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId(),appItem.getVersion(),callback);
                break;
            }


            // Posted on every package addition, including packages not in the to-install list, so
            // EventBus subscribers hear of each install.
            MessageStringEvent event = new MessageStringEvent("");
            event.setAction("com.evvalio.byod.portal.install");
            EventBus.getDefault().post(event);
        }else if(intent.getAction().equals(ACTION_INSTALL_APP)){
            Uri uri = intent.getData();
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context,
            // and FLAG_GRANT_READ_URI_PERMISSION lets the installer read a content URI; the APK
            // MIME type routes the intent to the package installer.
            Intent intent_new = new Intent(Intent.ACTION_VIEW);
            intent_new.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent_new.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent_new.setDataAndType(uri, "application/vnd.android.package-archive");
            // The activity is started through the context held by AwsClient, not the receiver's
            // context parameter.
            AwsClient.getInstance().getmContext().startActivity(intent_new);
        }


    }

    /**
     * Returns true only when the package manager has info for the package; NameNotFoundException
     * is logged and yields false.
     */
    private boolean appInstalled(Context context, String realAppId) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(realAppId,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo == null)
            return false;
        return true;
    }
}

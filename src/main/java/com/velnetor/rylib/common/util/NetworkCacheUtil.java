/*
 * Downloads an image on an AsyncTask worker thread, then on the main thread puts it into the
 * ImageView and into the disk and memory caches passed to the constructor. ImageLoaderUtil passes
 * in its own caches, so a download here becomes a memory or disk hit there on later calls. A
 * failure of any kind ends with a null bitmap, which leaves the view unchanged and caches nothing.
 */
package com.velnetor.rylib.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NetworkCacheUtil {

    // 图片缓存技术的核心类，用于缓存所有下载好的图片，
    // 在程序内存达到设定值时会将最少最近使用的图片移除掉
    private final MemoryCacheUtil memoryCacheUtil;

    private final DiskCacheUtil diskCacheUtil;

    public NetworkCacheUtil(MemoryCacheUtil memoryCacheUtil, DiskCacheUtil diskCacheUtil) {
        this.memoryCacheUtil = memoryCacheUtil;
        this.diskCacheUtil = diskCacheUtil;
    }


    /**
     * 从网络下载图片
     *
     * @param imageView
     * @param url
     */
    public void getBitmapFromNet(ImageView imageView, String url) {
        // Each call runs a new task, and AsyncTask.execute must be invoked on the main thread.
        new BitmapTask().execute(imageView, url);
    }

    private Bitmap downloadBitmapFromNet(String url) {
        HttpURLConnection con = null;
        LogUtil.i("downloadBitmapFromNet", url);
        try {
            URL mURL = new URL(url);
            // Only URLs that pass checkHost take this branch and get the custom verifier. Other
            // https URLs still open as HttpsURLConnection through the plain cast, since it is a
            // subclass, and keep the default verifier.
            if (url.startsWith("https://") && checkHost(url)) {
                con = (HttpsURLConnection) mURL.openConnection();
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) con;
                httpsURLConnection.setHostnameVerifier(DO_NOT_VERIFY);
            } else {
                con = (HttpURLConnection) mURL.openConnection();
            }
            con.setRequestMethod("GET");
            // 5 * 1000 * 12 is 60000 ms, a one-minute limit for connecting. No read timeout is
            // set.
            con.setConnectTimeout(5 * 1000 * 12);
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream mInputStream = con.getInputStream();
                // The bitmap is fully decoded before the finally block disconnects. decodeStream
                // gives null for data it cannot decode, and responses other than 200 fall through
                // to null.
                return BitmapFactory.decodeStream(mInputStream);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    /**
     * Logs the hostname, then returns whatever the default hostname verifier decides for it.
     */
    static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            LogUtil.i("verifyhost:" + hostname);
            HostnameVerifier hv = HttpsURLConnection
                    .getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        }
    };


    private boolean checkHost(String host) {
        if (host.contains("") || host.contains("") || host.contains("")) {
            return true;
        }
        return false;
    }

    /**
     * 按照一定的异步规则来执行异步任务<br>
     * 三个泛型参数：<br>
     * 1.传递给异步任务的数据类型<br>
     * 2.在异步任务没有最终结果时，阶段性的数据<br>
     * 3.异步任务执行完成后，获得的最终结果数据
     */
    class BitmapTask extends AsyncTask<Object, Integer, Bitmap> {
        private ImageView imageView;
        private String imageUrl;

        /**
         * 正在做异步处理的方法！！！不给进行UI的处理<br>
         * 执行在子线程中
         */
        @Override
        protected Bitmap doInBackground(Object... params) {
            // These fields are written on the worker thread and read in onPostExecute, and
            // AsyncTask makes writes done in doInBackground visible there.
            imageView = (ImageView) params[0];
            imageUrl = (String) params[1];
            return downloadBitmapFromNet(imageUrl);
        }

        /**
         * 当异步任务没有得到最终数据时，阶段性的数据，方法会被回调<br>
         * 执行在主线程中
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Nothing in this task calls publishProgress, so this override only forwards to the
            // base class.
            super.onProgressUpdate(values);
        }

        /**
         * 异步任务执行的最终结果完成后，方法会被调用<br>
         * 执行在主线程中
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // A tagged view is updated only when its tag equals the url, so a view reused for
                // another url does not receive this image. An untagged view is always updated, and
                // the caches are filled in both cases.
                if (imageView.getTag() != null) {
                    if (imageView.getTag().equals(imageUrl)) {
                        imageView.setImageBitmap(result);
                    }
                } else {
                    imageView.setImageBitmap(result);
                }
                // 将下载好的图片放入磁盘缓存
                diskCacheUtil.saveBitmap(imageUrl, result);
                // 将下载好的图片放入内存缓存
                memoryCacheUtil.putImageToMemory(imageUrl, result);
            }
        }
    }
}

// Stand-in for the Weex page screen base (com.alibaba.weex1.commons.AbstractWeexActivity). No
// renderer: a render fetches the page's bundle from its URL on a worker thread and reports
// onRenderSuccess (with the container's size; nothing is drawn) or onException ("wx_network_error"
// when the bundle can't be fetched) on the main thread, for the instance of the latest
// createWeexInstance only.
package com.alibaba.weex1.commons;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public abstract class AbstractWeexActivity extends Activity {

    private static final int TIMEOUT = 10000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewGroup mContainer;
    private WXSDKInstance mInstance;
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXSDKEngine.initialize(getApplication());
        createWeexInstance();
    }

    protected void setContainer(ViewGroup container) {
        mContainer = container;
    }

    protected void createWeexInstance() {
        mInstance = new WXSDKInstance(this);
    }

    /** sid, uid and domain are the page's options; no JS runs here to read them. */
    protected void renderPageByURL(String url, String jsonInitData, String sid, String uid, String domain) {
        render(url);
    }

    protected void renderPageById(String url, String jsonInitData, String sid, String uid, String domain, String id) {
        render(url);
    }

    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    private void render(final String url) {
        final WXSDKInstance instance = mInstance;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    fetch(url);
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final String failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed || instance != mInstance) {
                            return;
                        }
                        if (failure == null) {
                            int width = mContainer == null ? 0 : mContainer.getWidth();
                            int height = mContainer == null ? 0 : mContainer.getHeight();
                            onRenderSuccess(instance, width, height);
                        } else {
                            onException(instance, "wx_network_error", failure);
                        }
                    }
                });
            }
        }, "weex-render").start();
    }

    private static void fetch(String url) throws IOException {
        URLConnection conn = new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (conn instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) conn).getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
        }
        InputStream in = conn.getInputStream();
        try {
            byte[] buf = new byte[8192];
            while (in.read(buf) != -1) {
                // the bundle is read through; there is no JS engine to hand it to
            }
        } finally {
            in.close();
        }
    }
}

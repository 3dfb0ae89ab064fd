/*
 * Runs the copy on a new thread and hands its outcome to the main thread. copyAssetsToSD clears
 * the shared finished and error fields. The worker walks the asset tree through copy, records the
 * result under the object's lock and posts notifyCallback. setFileOperateCallback may run before
 * or after that, so both the worker and the setter post notifyCallback, and whichever runs first
 * while a callback is set reports to it. One instance serves the whole process.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder of the app's assets (for example the blank documents in "docs") to a folder on
 * disk, on a background thread. The callback, which may be set right after the copy is started,
 * is told on the main thread when the copy has finished or failed.
 */
public class AssetsUtils {

    private static AssetsUtils instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile FileOperateCallback callback;
    private boolean finished;
    private String error;

    /**
     * Only the application context is kept, so the shared instance holds on to no activity; the
     * context of the first getInstance call is the one used.
     */
    private AssetsUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AssetsUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AssetsUtils(context);
        }
        return instance;
    }

    /**
     * Starts copying the asset folder srcPath (with its sub folders) into sdPath. Files already
     * there are overwritten.
     */
    public AssetsUtils copyAssetsToSD(final String srcPath, final String sdPath) {
        synchronized (this) {
            finished = false;
            error = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure = null;
                try {
                    copy(context.getAssets(), srcPath, new File(sdPath));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A null error means success to notifyCallback, so a failure always gets some
                    // text.
                    failure = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                synchronized (AssetsUtils.this) {
                    finished = true;
                    error = failure;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallback();
                    }
                });
            }
        }).start();
        return this;
    }

    /**
     * Sets the callback; if the copy has already finished, it is told at once (on the main
     * thread).
     */
    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
        boolean done;
        synchronized (this) {
            done = finished;
        }
        // When the copy finishes between the assignment and this check, the worker's post and this
        // one both run notifyCallback; the first clears the callback, so the second does nothing.
        if (done) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCallback();
                }
            });
        }
    }

    /**
     * Runs only on the main thread through the handler posts, so reading and clearing callback
     * here cannot overlap another notify.
     */
    private void notifyCallback() {
        FileOperateCallback cb = callback;
        if (cb == null) {
            return;
        }
        // Each copy is reported once.
        callback = null;
        String failure;
        synchronized (this) {
            failure = error;
        }
        if (failure == null) {
            cb.onSuccess();
        } else {
            cb.onFailed(failure);
        }
    }

    private static void copy(AssetManager assets, String assetPath, File target) throws IOException {
        String[] children = assets.list(assetPath);
        // An asset path with children is a folder: the folder is created and each child copied in
        // turn, so with srcPath "docs" the asset docs/a.doc goes to sdPath/a.doc.
        if (children != null && children.length > 0) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("can't create " + target);
            }
            for (String child : children) {
                copy(assets, assetPath + "/" + child, new File(target, child));
            }
            return;
        }
        // A path with no children is taken as a file; its parent folder is created if needed, and
        // a failure there is left to the FileOutputStream below.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = assets.open(assetPath);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);
    }
}

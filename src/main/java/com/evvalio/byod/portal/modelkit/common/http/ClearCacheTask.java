/*
 * Clears the app's image caches and a webview cache folder on a background thread, then shows a
 * cache-cleared toast on the UI thread.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.util.CacheCleanUtils;
import com.evvalio.byod.portal.modelkit.common.util.GlideApp;
import com.evvalio.byod.portal.modelkit.common.util.MyImageLoader;

import java.io.File;

public class ClearCacheTask extends AsyncTask<String, Void, String> {
    protected Context context;
    private boolean isLocal = false;

    public ClearCacheTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected void onPostExecute(String content) {
        Toast.makeText(context, R.string.cache_clear, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            MyImageLoader.getInstance().clearImageCache(MyApplication.getInstance());
            // The folder sits under external storage; its contents go first because File.delete
            // cannot remove a non-empty directory.
            File fileTemp = new File(Environment.getExternalStorageDirectory()
                    .getPath() + File.separator + "EvvaLio" + File.separator + "webview");
            if (fileTemp.exists()) {
                CacheCleanUtils.deleteContents(fileTemp);
                fileTemp.delete();
            }
            // Glide requires clearDiskCache to run off the main thread, which is why it is called
            // inside doInBackground.
            GlideApp.get(context).clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onPostExecute ignores this result.
        return "";
    }
}

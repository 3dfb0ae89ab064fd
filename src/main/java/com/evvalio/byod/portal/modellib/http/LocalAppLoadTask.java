/*
 * Loads the locally known apps, grouped by category, on a background thread and hands them to the
 * callback on the main thread as one flat list. LocalAppManager is initialised first and then
 * asked for the category groups. The groups are copied into a new list, and deliverResult joins
 * the non-empty ones in order.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.R;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.model.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 *  加载本地应用
 */
public class LocalAppLoadTask extends AsyncTask<String, Void, List<List<AppItem>>> {
    protected Context context;
    private boolean loaded = false;
    AwsClient.ResultCallback<List<AppItem>> callback;


    public LocalAppLoadTask(Context context, AwsClient.ResultCallback<List<AppItem>> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<List<AppItem>> doInBackground(String... params) {
        // The string arguments are ignored.
        return loadLocalApps(params);
    }

    @Override
    protected void onPostExecute(List<List<AppItem>> o) {
        deliverResult(o);
    }

    /**
     * Null or empty groups are skipped; for example, groups of 2, 0 and 3 items give a list of 5.
     */
    protected void deliverResult(List<List<AppItem>> result) {
        List<AppItem> appItems = new ArrayList<>();
        //合并数据
        for (List<AppItem> oneGroup : result) {
            AppItem appItem = new AppItem();
            if (oneGroup != null && oneGroup.size() > 0) {
                appItem.setCategory(TextUtils.isEmpty(oneGroup.get(0).getCategory()) ? AwsClient.getInstance().getmContext().getString(R.string.app_other) : oneGroup.get(0).getCategory());
                appItem.setRecylerItemType("CAT_" + appItem.getCategory());
                appItems.addAll(oneGroup);
            }
        }
        if (callback != null) {
            callback.onSuccess(appItems);
        }
    }

    protected List<List<AppItem>> loadLocalApps(String... param) {
        // Called first so the manager is set up with this context before the groups are read.
        LocalAppManager.getInstance().initLocalAppPages(context);
        List<List<AppItem>> categoryLocalAppItems = LocalAppManager.getInstance().getCategoryLocalAppItems(context);

        List<List<AppItem>> outData = new ArrayList<>();
        outData.addAll(categoryLocalAppItems);

        return outData;
    }
}

/*
 * Loads locally installed apps grouped by category on a background thread, then rebuilds an
 * adapter's item list from them. onPostExecute first strips every item except banner, web and more
 * entries, then branches on the stored work tab. For tab "2" it inserts the apps before the last
 * two remaining items, keeps only apps in the stored recommended list when that list is non-empty,
 * and caps app items at eleven. For any other tab it adds a category header before each non-empty
 * group. The adapter's list is changed in place and notifyDataSetChanged refreshes the view.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.AppRecylerAdapter;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.JsonUtil;
import com.evvalio.byod.portal.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppTimeTask extends AsyncTask<String, Void, List<List<AppItem>>> {

    protected AppRecylerAdapter adapter;
    protected Context context;
    protected RecyclerView recyclerView;
    private boolean isLocal = false;

    public AppTimeTask(Context c, AppRecylerAdapter adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.context = c;
    }

    public AppTimeTask(Context c, AppRecylerAdapter adapter, RecyclerView recyclerView, boolean islocal) {
        this.adapter = adapter;
        this.context = c;
        this.isLocal = islocal;
    }



    @Override
    protected void onPostExecute(List<List<AppItem>> result) {
        // Items with a null type, or a type not starting with BANNER_, WEB_ or MORE_, are removed
        // through the iterator so the list can be edited during the loop without a
        // ConcurrentModificationException.
        Iterator<AppItem> it = adapter.getAppItems().iterator();
        while (it.hasNext()) {
            AppItem item = it.next();
            if (item.getRecylerItemType() == null || (!item.getRecylerItemType().startsWith("BANNER_") && !item.getRecylerItemType().startsWith("WEB_") && !item.getRecylerItemType().startsWith("MORE_"))) {
                it.remove();
            }
        }
        if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
            for (List<AppItem> items : result) {
                if (items != null && items.size() > 0) {
                    if (adapter.getAppItems().size() > 1 && PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
                        // Example: with retained items BANNER, WEB, MORE the index is 3 - 2 = 1,
                        // so the first group goes between BANNER and WEB; each later group is
                        // inserted at the new size minus two, after the earlier groups. With fewer
                        // than two items, groups are appended at the end.
                        adapter.getAppItems().addAll(adapter.getAppItems().size() - 2, items);
                    } else {
                        adapter.getAppItems().addAll(items);
                    }
                }
            }

            //删除除了推荐的应用
            List<AppItem> rcList = new ArrayList<AppItem>();
            // The recommended list comes from a stored JSON object with an apps array; an empty or
            // missing string leaves the list empty, and then the next step removes no app.
            String rcjson = PreferenceHelper.getRecommendApps(context);
            if (!TextUtils.isEmpty(rcjson)) {
                com.alibaba.fastjson.JSONObject js = com.alibaba.fastjson.JSONObject.parseObject(rcjson);
                rcList = jsonToList(js);
            }

            if (rcList.size() > 0) {
                Iterator<AppItem> it2 = adapter.getAppItems().iterator();

                while (it2.hasNext()) {
                    AppItem it3 = it2.next();
                    // An APP_ item is kept only if its real app id equals that of some recommended
                    // app; items of other types are never removed here.
                    if (it3.getRecylerItemType().startsWith("APP_")) {
                        boolean is_not_exist = false;
                        for (AppItem item : rcList) {
                            if (it3.getRealAppId().equals(item.getRealAppId()))
                                is_not_exist = true;

                        }
                        if (!is_not_exist)
                            it2.remove();
                    }
                }
            }
            // Example: with 15 APP_ items the counter reaches 12 on the twelfth one, so the first
            // 11 are kept and the last 4 removed.
            Iterator<AppItem> it2 = adapter.getAppItems().iterator();
            int count = 0;
            while (it2.hasNext()) {
                AppItem it3 = it2.next();
                if (it3.getRecylerItemType().startsWith("APP_")) {
                    count++;
                    if (count > 11)
                        it2.remove();
                }
            }
        } else {
            for (List<AppItem> items : result) {
                AppItem item = new AppItem();
                if (items != null && items.size() > 0) {
                    // Each non-empty group gets a header whose category is the first app's
                    // category, or the app_other string when that is empty, and whose type is CAT_
                    // followed by that category.
                    item.setCategory(TextUtils.isEmpty(items.get(0).getCategory()) ? MyApplication.getInstance().getString(R.string.app_other):items.get(0).getCategory());
                    item.setRecylerItemType("CAT_" + item.getCategory());
                    adapter.getAppItems().add(item);
                    adapter.getAppItems().addAll(items);
                }
            }
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    protected List<List<AppItem>> doInBackground(String... params) {
        // Page data is initialized before the category groups are read, and the groups are copied
        // into a new outer list that onPostExecute iterates.
        LocalAppManager.getInstance().initLocalAppPages(context);
        List<List<AppItem>> resultList = LocalAppManager.getInstance().getCategoryLocalAppItems(context);
        List<List<AppItem>> result = new ArrayList<List<AppItem>>();
        result.addAll(resultList);
        return result;

    }

    /**
     * Reads the apps array of the given object and leaves the conversion to AppItem entries to
     * JsonUtil.
     */
    private List<AppItem> jsonToList(com.alibaba.fastjson.JSONObject json) {
        com.alibaba.fastjson.JSONArray jsArray = json.getJSONArray("apps");
        return JsonUtil.jsonArrayToList(jsArray);
    }
}

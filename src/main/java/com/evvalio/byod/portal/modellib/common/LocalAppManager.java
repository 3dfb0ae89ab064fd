/*
 * Keeps the portal's app list in memory as a singleton. It loads the list from saved JSON
 * preferences, folds every page into the first one and writes it back after changes. A second list
 * of at most 11 common apps is seeded from saved common or recommend app JSON, matched to local
 * items by app id, and saved in the same object-with-"apps" shape that jsonToList reads.
 * mergeRecommendApps reconciles a fresh app list with the stored pages and with what the device
 * reports as installed. getCategoryLocalAppItems regroups the first page by category in the saved
 * category order. Changes to single items reach Observers as an ItemChange, and a small queue and
 * a single slot hold apps waiting to be installed or uninstalled.
 */
package com.evvalio.byod.portal.modellib.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.R;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.AppPage;
import com.evvalio.byod.portal.modellib.policy.FileUtils;
import com.evvalio.byod.portal.util.JsonUtil;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Extends java.util.Observable so views can register through addObserver and receive the
 * ItemChange objects sent by notifyDataSetChanged.
 */
public class LocalAppManager extends Observable {

    private static LocalAppManager instance;

    /**
     * Lazily creates the one shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static LocalAppManager getInstance(){
        if (instance==null){
            instance= new LocalAppManager();
        }
        return instance;
    }

    /**
     * Null until initLocalAppPages runs. The methods that load or add pages fold every later page
     * into page 0, so after them it holds at most one page.
     */
    private List<AppPage> localPages;
    /**
     * One-slot hand-off: setToUninstallApp fills it and getToUninstallApp empties it.
     */
    private AppItem toUnInstallApp;

    /**
     * Queue of apps awaiting install, kept free of equal duplicates by addToInstallApp;
     * getTopToInstallApp takes from the front.
     */
    private List<AppItem> toInstallApps = new ArrayList<>();

    /**
     * Full app list last given to mergeRecommendApps, copied before that method prunes its
     * argument, or the list loaded by initRecommendApp; isRecommendApp checks against it.
     */
    private List<AppItem> recommendApps = new ArrayList<>();

    /**
     * Category groups rebuilt by getCategoryLocalAppItems; swapAppItems empties it, so the
     * grouping must be rebuilt after a reorder.
     */
    List<List<AppItem>> cateList = new ArrayList<>();

    /**
     * Common apps, trimmed to 11 on every save; where a local item has the same app id, the entry
     * is that local AppItem object itself.
     */
    List<AppItem> commonList = new ArrayList<>();

    /**
     * Empties the cached lists but leaves localPages non-null, so initLocalAppPages sees an empty
     * list and reloads from preferences. The install queue and the uninstall slot are not touched.
     */
    public void clear() {
        if (localPages != null) {
            localPages.clear();
        }
        recommendApps.clear();
        cateList.clear();
        commonList.clear();
    }

    public synchronized List<AppPage> initLocalAppPages(Context ctx) {
        // Reloads only when nothing is cached, so a cleared list is refilled; a missing preference
        // leaves an empty list. On load, items saved as downloading are put into state 3.
        if (localPages == null || localPages.size() == 0) {
            localPages = new ArrayList<>();
            String apps = PreferenceHelper.getLocalApps(ctx);
            if (apps != null) {
                JSONArray pages = JSONArray.parseArray(apps);
                for (int i = 0; i < pages.size(); i++) {
                    AppPage page = AppPage.fromJSON(pages.getJSONObject(i));
                    for (AppItem item : page.getItems()) {
                        if (item.isDownloading()) {
                            item.setState(3);
                        }
                    }
                    localPages.add(page);
                }
            }
        }
        // Drops later copies of an item already seen on an earlier page or earlier on the same
        // page, compared by equals, then drops package items that are not SSO; removal goes
        // through the iterator of getItems(). Example: pages [A, B] and [B, C] leave the second
        // page as [C].
        List<AppItem> listAll = new ArrayList<>();
        for (AppPage page : localPages) {
            if (page.getItems() != null && page.getItems().size() > 0) {
                Iterator<AppItem> iterator = page.getItems().iterator();
                while (iterator.hasNext()) {
                    AppItem item = iterator.next();
                    for (AppItem a : listAll) {
                        if (a.equals(item)) {
                            iterator.remove();
                            break;
                        }
                    }
                    listAll.add(item);
                }
            }
            if (page.getItems() != null && page.getItems().size() > 0) {
                Iterator<AppItem> iterator = page.getItems().iterator();
                while (iterator.hasNext()) {
                    AppItem item = iterator.next();
                    if (item.getResourceType() != null &&
                            item.getResourceType().equals("package")) {
                        if (!item.isSso()) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        // Appends the items of pages 1..n to page 0 in order and removes those pages. Example:
        // pages [A] and [C] become one page [A, C]. The cached list itself is returned, and
        // mergeRecommendApps edits it in place.
        if (localPages != null && localPages.size() > 1) {

            List<AppPage> apps1 = new ArrayList<>();
            for (int i = 1; i < localPages.size(); i++) {
                List<AppItem> items = null;
                if(localPages.get(i)!=null){

                    items=     localPages.get(i).getItems();
                }
                if (items != null && items.size() > 0) {
                    for (AppItem item : items) {
                        localPages.get(0).addItem(item);
                    }
                }
                apps1.add(localPages.get(i));
            }
            localPages.removeAll(apps1);
        }
        return localPages;
    }

    public synchronized List<AppItem> getAllAppItems() {
        List<AppItem> appItems = new ArrayList<>();
        if (localPages != null && localPages.size() != 0) {
            // Tags every page-0 item with recycler type "APP_" and returns the list page 0's
            // getItems gives, not a copy made here; with no pages loaded it returns a new empty
            // list.
            for (AppItem item : localPages.get(0).getItems()) {
                item.setRecylerItemType("APP_");
            }
            appItems = localPages.get(0).getItems();
        }
        return appItems;
    }

    public synchronized void initCommonAppItems() {
        // Runs only while commonList is empty. With no saved common apps it seeds from the saved
        // recommend apps; otherwise it reloads the saved common apps.
        if (commonList.size() == 0) {
            if (TextUtils.isEmpty(PreferenceHelper.getCommonApps
                    (AwsClient.getInstance().getmContext()))) {
                if (!TextUtils.isEmpty(PreferenceHelper.getRecommendApps
                        (AwsClient.getInstance().getmContext()))) {
                    List<AppItem> recommendApps = new ArrayList<>();
                    commonList = jsonToList(JSONObject.parseObject
                            (PreferenceHelper.getRecommendApps
                                    (AwsClient.getInstance().getmContext())));
                    List<AppItem> all = LocalAppManager.getInstance().getAllAppItems();
                    List<AppItem> o = new ArrayList<>();
                    if (commonList != null && commonList.size() > 0) {
                        // Each entry is replaced by the local item with the same app id, so common
                        // entries share state with page items. With several matches the last one
                        // wins, because the inner loop does not stop.
                        for (int i = 0; i < commonList.size(); i++) {
                            AppItem appItem = commonList.get(i);
                            for (AppItem item : all) {
                                if (item.getAppId().equals(appItem.getAppId())) {
                                    commonList.set(i, item);
                                }
                            }
                            if (i < 11) {
                                o.add(appItem);
                            }
                        }
                    }
                    // In this branch the list is saved only when non-empty; saving also trims it
                    // to 11.
                    if (commonList.size() > 0) {
                        saveCommonList();
                    }
                }
            } else {
                String commonApps = PreferenceHelper.getCommonApps
                        (AwsClient.getInstance().getmContext());
                if (!TextUtils.isEmpty(commonApps)) {
                    commonList = jsonToList(JSONObject.parseObject(commonApps));
                    List<AppItem> all = LocalAppManager.getInstance().getAllAppItems();
                    List<AppItem> o = new ArrayList<>();
                    if (commonList != null && commonList.size() > 0) {
                        for (int i = 0; i < commonList.size(); i++) {
                            AppItem appItem = commonList.get(i);
                            for (AppItem item : all) {
                                if (item.getAppId().equals(appItem.getAppId())) {
                                    commonList.set(i, item);
                                }
                            }
                            if (i < 11) {
                                o.add(appItem);
                            }
                        }
                    }
                      // Always saves here, which rewrites the stored JSON in the trimmed,
                      // re-serialized form.
                      saveCommonList();
                }
            }
        }
        // The common items may be the very page items matched above, so this overwrites their
        // "APP_" tag until getAllAppItems tags them again.
        for (AppItem item : commonList) {
            item.setRecylerItemType("COMMON_");
        }
    }

    public synchronized List<AppItem> getCommonAppItems() {
        // Re-tags the items and returns the field itself, so callers see later edits to it.
        for (AppItem item : commonList) {
            item.setRecylerItemType("COMMON_");
        }
        return commonList;
    }

    public synchronized void removeCommonListAppitem(AppItem appItem) {
        // Removes every entry with the same app id, not only the first. Observers are notified
        // with kind 2 and the list is saved only when something was removed.
        boolean remove = false;
        if (commonList != null) {
            Iterator<AppItem> iterator = commonList.iterator();
            while (iterator.hasNext()) {
                AppItem item = iterator.next();
                if (item.getAppId().equals(appItem.getAppId())) {
                    iterator.remove();
                    remove = true;
                }
            }

        }
        if (remove) {
            notifyDataSetChanged(new ItemChange(appItem, 2));
            saveCommonList();
        }
    }

    public void updateCommonAppItem(AppItem toUpdate) {
        // Replaces only the first entry with the same app id, then saves and notifies with kind 3.
        // An app that is not already common is not added.
        if (commonList != null) {
            int index = -1;
            for (int i = 0; i < commonList.size(); i++) {
                if (commonList.get(i).getAppId().equals(toUpdate.getAppId())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                commonList.set(index, toUpdate);
                saveCommonList();
                notifyDataSetChanged(new ItemChange(toUpdate, 3));
            }
        }
    }

    public synchronized void saveCommonList() {
        if (commonList != null) {
            // keep at most 11 common apps
            Iterator<AppItem> iterator = commonList.iterator();
            // Counts entries as it walks. With 14 entries, the 12th to 14th are removed through
            // the iterator, leaving the first 11.
            int index = 0;
            while (iterator.hasNext()) {
                iterator.next();
                index++;
                if (index > 11) {
                    iterator.remove();
                }
            }

            JSONObject jsonObject = new JSONObject();

            // The list becomes a JSON string stored as the string value of "apps".
            // DisableCircularReferenceDetect makes fastjson write repeated objects in full rather
            // than as "$ref" references. jsonToList later reads the same "apps" key.
            String text = JSON.toJSONString
                    (commonList, SerializerFeature.DisableCircularReferenceDetect);
            jsonObject.put("apps", text);
            PreferenceHelper.setCommonApps
                    (AwsClient.getInstance().getmContext(), jsonObject.toJSONString());
        }
    }

    public synchronized List<List<AppItem>> getCategoryLocalAppItems(Context ctx) {
        // Rebuilds cateList on every call from copies of page 0, so page 0 keeps its own order;
        // with no pages only the saved-order step below runs, on an empty list.
        cateList.clear();
        if (localPages != null && localPages.size() > 0) {

            HashMap<String, String> hash = new HashMap<>();
            List<AppItem> appItems = localPages.get(0).getItems();
            List<AppItem> currentDatas = new ArrayList<>();
            currentDatas.addAll(appItems);
            List<AppItem> allTempData = new ArrayList<>();
            allTempData.addAll(appItems);

            // Groups categories in order of first appearance: page 0 [A(x), B(y), C(x)] gives
            // groups [A, C] and [B]. The map skips categories already grouped, and
            // getSameCateAppitems removes grouped items from allTempData so later scans see fewer
            // items.
            for (AppItem item : currentDatas) {
                if (!hash.containsKey(item.getCategory())) {
                    hash.put(item.getCategory(), item.getCategory());
                    getSameCateAppitems(item.getCategory(), allTempData);
                }
            }
        }

        List<String> cateL = new ArrayList<>();

        // Saved categories are a JSON array of names. A parse failure is printed and leaves the
        // groups in first-appearance order.
        if (!TextUtils.isEmpty(PreferenceHelper.getCategories(ctx))) {
            try {

                JSONArray jsonArray = JSON.parseArray(PreferenceHelper.getCategories(ctx));
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        cateL.add(jsonArray.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // order the category groups as listed in the saved categories
        List<List<AppItem>> divide = new ArrayList<>();
        // For each saved name, the first group whose first item has that category moves to divide;
        // groups whose category is not named follow in their old order. Example: groups [y, x, z]
        // with saved ["x", "y"] end as [x, y, z].
        if (cateL != null&&cateL.size()>0) {
            for (String s : cateL) {
                Iterator<List<AppItem>> iterator = cateList.iterator();
                while (iterator.hasNext()) {
                    List<AppItem> items = iterator.next();
                    if (items != null && items.size() > 0) {
                        if (items.get(0).getCategory().equals(s)) {
                            divide.add(items);
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        divide.addAll(cateList);
        cateList.clear();
        cateList.addAll(divide);
        return cateList;


    }

    /**
     * Moves every item whose category equals key out of appItems into one new group appended to
     * cateList. Items with an empty category are renamed to the app_comon1 string, so their group
     * can match that saved name. Each item is tagged "APP_" plus its category.
     */
    private void getSameCateAppitems(String key, List<AppItem> appItems) {
        Iterator<AppItem> iterator = appItems.iterator();
        List<AppItem> temp = new ArrayList<>();
        while (iterator.hasNext()) {
            AppItem item = iterator.next();
            if (key.equals(item.getCategory())) {
                if (TextUtils.isEmpty(item.getCategory())) {
                    item.setCategory(AwsClient.getInstance().getmContext().getString(R.string.app_comon1));
                }
                item.setRecylerItemType("APP_" + item.getCategory());
                temp.add(item);
                iterator.remove();
            }
        }
        cateList.add(temp);
    }

    public void swapAppItems(Context mContext, AppItem appItem, AppItem appItem1) {
        // Clears the category groups because the order is about to change.
        cateList.clear();
        if (localPages != null && localPages.size() > 0) {
            List<AppItem> items = localPages.get(0).getItems();

            AppItem old = null;
            int position = -1;
            // An item matching appItem's id is only recorded as the position, even if it also
            // matches appItem1.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getAppId().equals(appItem.getAppId())) {
                    position = i;
                    continue;
                }
                if (items.get(i).getAppId().equals(appItem1.getAppId())) {
                    old = items.get(i);
                }
            }
            // Moves the item with appItem1's id to appItem's index. [X, A, Y, B] with A and B
            // gives [X, B, A, Y]. When B comes first, the removal shifts the index: [B, X, A]
            // gives [X, A, B].
            if(old!=null&&position>=0){
                localPages.get(0).getItems().remove(old);
                localPages.get(0).getItems().add(position, old);
            }


        }
        // Saves even when nothing moved.
        saveLocalAppPages();
    }

    public List<AppPage> getLocalAppPages() {
        return localPages;
    }


    /**
     * Both counts return -1, so the page size used by mergeRecommendApps and addAppItem is
     * (-1)*(-1) = 1, and only an empty page counts as having room.
     */
    public int getRowCount()
    {
        return -1;
    }

    public int getColumnCount()
    {
        return -1;
    }
    public  void onSaveInstanceState(Bundle bundle){

    }

    public  void onRestoreInstanceState(Bundle bundle){

    }

    /**
     *
     * @param appList 确保没有本地apk不存在的应用图标
     */
    public void mergeRecommendApps(final Context ctx, List<AppItem> appList) {
        // recommendApps copies the incoming list before appList is pruned below, so it keeps the
        // full set.
        recommendApps.clear();
        recommendApps.addAll(appList);

        // pages is localPages itself, already folded to one page, so the edits below change the
        // cache and the final saveLocalAppPages persists them.
        List<AppPage> pages = initLocalAppPages(ctx);

        for (AppPage page : pages) {
            Iterator<AppItem> iterator = page.getItems().iterator();
            while (iterator.hasNext()) {
                AppItem item = iterator.next();
                // Device lookups use realAppId when present, otherwise appId.
                String appId;
                if (!TextUtils.isEmpty(item.getRealAppId())) {
                    appId = item.getRealAppId();
                } else {
                    appId = item.getAppId();
                }
                // Typed non-package items missing from appList are removed unless they are h5url,
                // h5plus or weex. Untyped or package items are removed only when the device
                // reports no version, they are not in appList and they are not HTML5.
                if (!TextUtils.isEmpty(item.getResourceType()) && !item.getResourceType().equals("package")) {
                    if (!appList.contains(item)) {
                        if (item.getResourceType().equals("h5url")) {
                            continue;
                        }
                        if (item.getResourceType().equals("h5plus")) {
                            continue;
                        }
                        if (item.getResourceType().equals("weex")) {
                            continue;
                        }
                        iterator.remove();
                    }
                } else {
                    String version = PackageUtil.getAppVersion(ctx, appId);
                    if (TextUtils.isEmpty(version)) {
                        if (!appList.contains(item) && !item.isHtml5()) {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        for (AppItem appItem : appList) {
            // For each incoming app already stored under the same app id, refreshes the local
            // item. For untyped or package apps, install state and version come from the device,
            // and an HTML5 item counts as installed without a version. Icon, name and SSO flag
            // come from the incoming app, download details only when not installed, and resource
            // type only when the local one is empty.
            AppItem appById = getAppById(appItem.getAppId());
            if (appById != null) {
                String appId;
                if (!TextUtils.isEmpty(appItem.getRealAppId())) {
                    appId = appItem.getRealAppId();
                } else {
                    appId = appItem.getAppId();
                }
                if (TextUtils.isEmpty(appItem.getResourceType()) || appItem.getResourceType().equals("package")) {
                    String version = PackageUtil.getAppVersion(ctx, appId);
                    if (TextUtils.isEmpty(version) && !appById.isHtml5()) {
                        appById.setInstalled(false);
                    } else {
                        appById.setInstalled(true);
                        appById.setVersion(version);
                    }
                }
                if (!appById.getIconUrl().equals(appItem.getIconUrl())) {
                    appById.setIconUrl(appItem.getIconUrl());
                }
                if (!appById.getName().equals(appItem.getName())) {
                    appById.setName(appItem.getName());
                }
                appById.setSso(appItem.isSso());
                if (!appById.isInstalled()) {
                    appById.setSize(appItem.getSize());
                    appById.setDownloadUrl(appItem.getDownloadUrl());
                    appById.setVersion(appItem.getVersion());
                }
                if (TextUtils.isEmpty(appById.getResourceType())&&!TextUtils.isEmpty(appItem.getResourceType())) {
                    appById.setResourceType(appItem.getResourceType());
                }
            }
        }

        // Removes from appList, the caller's own list, every app already on a page, compared by
        // equals, leaving only new ones.
        for (AppPage p : pages) {
            List<AppItem> container = new ArrayList<>();
            container.addAll(appList);
            container.retainAll(p.getItems());
            if (container.size() > 0) {
                appList.removeAll(container);
            }
        }


        if (appList.size() > 0) {
            // pageSize is 1 here. A page 0 holding 5 items has room 1 - 5 = -4, so nothing is
            // appended, and 3 new apps make ceil(3/1) = 3 one-item pages. An empty page 0 takes
            // one app first.
            int pageSize = getRowCount() * getColumnCount();
            for (AppPage page : pages) {
                if (appList.size() <= 0) {
                    break;
                }
                int remaining = pageSize - page.getItems().size();
                if (remaining > 0) {
                    int append = remaining > appList.size() ? appList.size() : remaining;
                    for (int i = 0; i < append; i++) {
                        page.addItem(appList.get(i));
                    }
                    // The subList view is copied before removeAll, since changing appList would
                    // invalidate the view. removeAll drops every equal entry, not only the first
                    // append items.
                    List<AppItem> temp = appList.subList(0, append);
                    List<AppItem> temp1 = new ArrayList<>();
                    temp1.addAll(temp);
                    appList.removeAll(temp1);
                }
            }

            if (appList.size() > 0) {
                int newPageSize = (int) Math.ceil(appList.size() / (double) pageSize);
                for (int i = 0; i < newPageSize; i++) {
                    AppPage page = new AppPage();
                    pages.add(page);
                    for (int j = 0; j < pageSize; j++) {
                        int position = i * pageSize + j;
                        if (position >= appList.size()) {
                            break;
                        }
                        AppItem item = appList.get(position);
                        page.addItem(item);
                    }
                }
            }
        }

        // Same fold as in initLocalAppPages: the new one-item pages are appended to page 0 in
        // order and then removed.
        if (pages != null && pages.size() > 1) {

            List<AppPage> apps1 = new ArrayList<>();
            for (int i = 1; i < pages.size(); i++) {
                List<AppItem> items = null;
                if(pages.get(i)!=null){

                    items=       pages.get(i).getItems();
                }
                if (items != null && items.size() > 0) {
                    for (AppItem item : items) {
                        pages.get(0).addItem(item);
                    }
                }
                apps1.add(pages.get(i));
            }
            pages.removeAll(apps1);
        }

        saveLocalAppPages();
    }

    public void initRecommendApp(Context ctx) {
        // Nothing happens when no recommend JSON is saved. Otherwise recommendApps is replaced by
        // a new parsed list. When no common apps are saved, the recommend JSON is copied in as
        // them, and initCommonAppItems then takes its saved-common branch if commonList is empty.
        if (PreferenceHelper.getRecommendApps(ctx) != null) {
            String json = PreferenceHelper.getRecommendApps(ctx);
            recommendApps = jsonToList(JSONObject.parseObject(json));
            if (TextUtils.isEmpty(PreferenceHelper.getCommonApps
                    (AwsClient.getInstance().getmContext()))) {
                PreferenceHelper.setCommonApps(AwsClient.getInstance().getmContext(), json);
                initCommonAppItems();
            }
        }
    }

    /**
     * Expects an object with an "apps" key, the shape saveCommonList writes and the recommend JSON
     * is parsed with.
     */
    private List<AppItem> jsonToList(JSONObject object) {
        return JsonUtil.jsonArrayToList(object.getJSONArray("apps"));
    }

    public synchronized void saveLocalAppPages() {
        // Writes every page's JSON into one array string, the shape initLocalAppPages parses; does
        // nothing while localPages is null.
        if (localPages != null) {
            JSONArray pages = new JSONArray();
            for (AppPage page : localPages) {
                pages.add(page.toJsonObject());
            }
            PreferenceHelper.setLocalApps(AwsClient.getInstance().getmContext(), pages.toString());
        }
    }

    public synchronized void addToInstallApp(AppItem app) {
        if (!toInstallApps.contains(app)) {
            toInstallApps.add(app);
        }
    }

    public void setToUninstallApp(AppItem app) {
        toUnInstallApp = app;
    }

    public AppItem getTopToInstallApp() {
        // Removes and returns the oldest queued app, or null when the queue is empty.
        if (toInstallApps.size() > 0) {
            return toInstallApps.remove(0);
        }
        return null;
    }

    public List<AppItem> getToInstallApps(){
        // Returns the queue field itself, so changes made through it affect getTopToInstallApp.
        return toInstallApps;
    }

    public AppItem getToUninstallApp() {
        // Read-once: a second call returns null until setToUninstallApp runs again.
        AppItem item = toUnInstallApp;
        toUnInstallApp = null;
        return item;
    }

    public boolean appInstalled(AppItem a) {
        // Uses the first item with the same app id across pages; an unknown app reports false.
        for (AppPage page : localPages) {
            for (AppItem item : page.getItems()) {
                if (item.getAppId().equals(a.getAppId())) {
                    return item.isInstalled();
                }
            }
        }
        return false;
    }

    public List<AppItem> getH5InstalledApp() {
        // Loads pages first when none are cached. Collects untyped items flagged HTML5 and items
        // typed h5url; h5plus and weex items are not included.
        if (localPages == null || localPages.size() == 0) {
            initLocalAppPages(AwsClient.getInstance().getmContext());
        }
        List<AppItem> temp = new ArrayList<>();
        for (AppPage page : localPages) {
            for (AppItem item : page.getItems()) {
                if (TextUtils.isEmpty(item.getResourceType()) && item.isHtml5()) {
                    temp.add(item);
                    continue;
                }
                if ("h5url".equals(item.getResourceType())) {
                    temp.add(item);
                    continue;
                }
            }
        }
        return temp;
    }

    public AppItem getAppById(String appId) {
        // Returns the first item with the given app id, or null. isSessionApp passes a package
        // name here, so app ids and package names are compared directly.
        if (localPages != null) {
            for (AppPage page : localPages) {
                for (AppItem item : page.getItems()) {
                    if (item.getAppId().equals(appId)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Whether the package is one of the user's portal apps, or the portal itself: the apps that
     * are handed the session.
     */
    public boolean isSessionApp(Context context, String packageName) {
        return getAppById(packageName) != null || packageName.equals(context.getPackageName());
    }

    /**
     * Pins the intent to the app it opens when that is a session app, and says whether it did.
     * For any other app, or none, the intent is left as it was, to go without the session.
     */
    public boolean pinToSessionApp(Context context, Intent intent) {
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !isSessionApp(context, target.activityInfo.packageName)) {
            return false;
        }
        // setPackage limits later resolution of the intent to that package.
        intent.setPackage(target.activityInfo.packageName);
        return true;
    }

    public boolean containsApp(AppItem a) {
        // Compares by equals, unlike appInstalled and getAppById, which compare app ids.
        for (AppPage page : localPages) {
            if (page.getItems().contains(a)) {
                return true;
            }
        }
        return false;
    }

    public void addAppItem(AppItem app) {
        int rowCount = getRowCount();
        int colCount = getColumnCount();
        int pageSize = rowCount * colCount;
        // An app without a category gets app_comon1 when no categories are saved, else app_other.
        if(TextUtils.isEmpty(app.getCategory())){

             if(  TextUtils.isEmpty(PreferenceHelper.getCategories(AwsClient.getInstance().getmContext()))) {
                 app.setCategory(AwsClient.getInstance().getmContext().getString(R.string.app_comon1));
             }else  {
                 app.setCategory(AwsClient.getInstance().getmContext().getString(R.string.app_other));
             }
        }
        boolean inserted = false;
        // Only the first page with room is used, and it counts as used even when the type check
        // adds nothing. Non-SSO package apps and typed apps other than h5url, h5plus or weex are
        // never added, yet the change is still announced below. A page with 3 items has room 1 - 3
        // = -2 and is skipped.
        for (AppPage page : localPages) {
            int remaining = pageSize - page.getItems().size();
            if (remaining <= 0) {
                continue;
            }
            if (!TextUtils.isEmpty(app.getResourceType()) && !app.getResourceType().equals("package")) {
                if (app.getResourceType().equals("h5url")) {
                    page.addItem(app);
                } else if (app.getResourceType().equals("h5plus")){
                    page.addItem(app);
                }else if (app.getResourceType().equals("weex")){
                    page.addItem(app);
                }
            } else {
                if (app.isSso()) {
                    page.addItem(app);
                }
            }
            inserted = true;
            break;
        }
        // With no room, the app goes on a new page, for the same accepted types only; the fold
        // below moves it onto the end of page 0.
        if (!inserted) {
            AppPage page = new AppPage();
            if (!TextUtils.isEmpty(app.getResourceType()) && !app.getResourceType().equals("package")) {
                if (app.getResourceType().equals("h5url")) {
                    localPages.add(page);
                    page.addItem(app);
                } else if (app.getResourceType().equals("h5plus")){
                    localPages.add(page);
                    page.addItem(app);
                }else if (app.getResourceType().equals("weex")){
                    localPages.add(page);
                    page.addItem(app);
                }
            } else {
                if (app.isSso()) {
                    localPages.add(page);
                    page.addItem(app);
                }
            }

        }
        if (localPages != null && localPages.size() > 1) {

            List<AppPage> apps1 = new ArrayList<>();
            for (int i = 1; i < localPages.size(); i++) {
                List<AppItem> items = null;
                if(localPages.get(i)!=null){

                    items=     localPages.get(i).getItems();
                }
                if (items != null && items.size() > 0) {
                    for (AppItem item : items) {
                        localPages.get(0).addItem(item);
                    }
                }
             apps1.add(localPages.get(i));
            }
            localPages.removeAll(apps1);
        }
        // Announces kind 1. This method does not save, so the new item is persisted only by a
        // later saveLocalAppPages call.
        notifyDataSetChanged(new ItemChange(app,1));

    }

    public void updateAppItem(AppItem app) {
        if (getInstance().containsApp(app)) {
            // Replaces the stored item equal to app with app itself on every page holding one.
            // Saves and notifies kind 3 even when no page held it.
            for (AppPage page : localPages) {
                if (page.getItems().contains(app)) {
                    page.getItems().set(page.getItems().indexOf(app), app);
                }
            }
        }
        saveLocalAppPages();

        notifyDataSetChanged(new ItemChange(app,3));

    }

    public void removeAppItem(AppItem app) {
        // A null app does nothing. Otherwise the app is removed from the first page holding it and
        // the pages are saved. For apps typed h5url, or flagged HTML5, the H5 folder named by
        // realAppId or appId is deleted. Then kind 2 is announced.
        if(app!=null){
            for (AppPage page : localPages) {
                if (page.getItems().contains(app)) {
                    page.removeItem(app);
                    break;
                }
            }
            saveLocalAppPages();
            if(!TextUtils.isEmpty(app.getResourceType())&&app.getResourceType().equals("h5url")||app.isHtml5()){
                String appId;
                if(!TextUtils.isEmpty(app.getRealAppId())){
                    appId = app.getRealAppId();
                }else {
                    appId = app.getAppId();
                }
                FileUtils.deleteFolderFile(FileUtils.getH5PortalFilePath(appId), false);
            }

            notifyDataSetChanged(new ItemChange(app,2));
        }
    }


    public boolean isRecommendApp(AppItem appItem) {
        // Compares by equals against the full list from the last merge or load.
        return recommendApps.contains(appItem);
    }

    @Override
    public synchronized void deleteObserver(Observer o)
    {
        super.deleteObserver(o);
    }

    @Override
    public void addObserver(Observer o)
    {
        super.addObserver(o);
    }

    public void notifyDataSetChanged(ItemChange itemChange)
    {
        // java.util.Observable sends nothing unless setChanged runs first; notifyObservers clears
        // the flag again. This class passes kind 1 from addAppItem, kind 2 from removals and kind
        // 3 from updates.
        setChanged();
        notifyObservers(itemChange);
    }

}

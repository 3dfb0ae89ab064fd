/*
 * Shows a flat list of AppItem rows in a RecyclerView, where each row's type string prefix picks
 * one of eight view holders. When common-app loading is enabled, allUpdate rebuilds that list in
 * place from LocalAppManager data, keeping only existing banner and web rows. Edit mode works on a
 * separate copy of the common apps (editItems), which saveEditCommon writes back to
 * LocalAppManager. An AwsClient listener, registered in the constructor, reposts every app change
 * onto a Handler that rebuilds and redraws. The nested DownloadObserver mirrors download callbacks
 * onto a row's text and progress bar, tracked in a static map keyed by app id.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.AppCustomCommonDeskViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.AppCustomDeskViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.BgabannerCustomViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CategoryCustomViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CategoryFirstCustomViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.MarginCustomViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.MoreCustomViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.WebCustomCordovaViewholder;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.work.AppCustomActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.ItemChange;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.H5PlusAppHelper;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The list passed to the constructor is not copied: allUpdate removes and appends entries on that
 * same object, so the caller's list changes with it.
 */
public class AppCustomRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When true, allUpdate shows editItems in place of the saved common list.
     */
    private boolean isEdit = false;
    /**
     * Only stored and returned here through its getter and setter.
     */
    private boolean isWebRefrush = true;
    private WebCustomCordovaViewholder webCordovaViewholder;
    private List<AppItem> appItems;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept in a field so getAppitemStatusListener returns the same instance that was registered
     * with AwsClient.
     */
    AwsClient.AppitemStatusListener appitemStatusListener;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter.
     */
    Handler hadler = null;
    /**
     * Groups used only in the worktab "2" branch of allUpdate, each inner list becoming one
     * category header plus its rows.
     */
    private List<List<AppItem>> cateAppItems;//分好类的应用
    /**
     * Working copy of the common apps while editing; it is reordered, added to and removed from,
     * and reaches LocalAppManager only through saveEditCommon.
     */
    private List<AppItem> editItems;//正在编辑的公共应用
    /**
     * allUpdate does nothing until loadApp(true) sets this.
     */
    private boolean enableLoadCommon = false;//是否开启加载公共应用

    public AppCustomRecylerAdapter(List<AppItem> appItems, Context context) {
        this.appItems = appItems;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.cateAppItems = new ArrayList<>();
        this.editItems = new ArrayList<>();
        // enableLoadCommon is still false here, so this call leaves the list untouched.
        allUpdate();
        hadler = new Handler();
        appitemStatusListener = new AwsClient.AppitemStatusListener() {
            @Override
            public void onAppItemAdd(AppItem appItem) {
                // Every callback posts its work rather than running it directly, so the list is
                // changed and notifyDataSetChanged runs on the handler's thread, whatever thread
                // AwsClient calls from.
                hadler.post(new Runnable() {
                    @Override
                    public void run() {
                        allUpdate();
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onAppItemDelete(AppItem appItem) {
                hadler.post(new Runnable() {
                    @Override
                    public void run() {
                        allUpdate();
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onAppItemChange(AppItem appItem) {
                hadler.post(new Runnable() {
                    @Override
                    public void run() {
                        allUpdate();
                        notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onCommonAppItemsChange(List<AppItem> appItems) {
                hadler.post(new Runnable() {
                    @Override
                    public void run() {
                        allUpdate();
                        notifyDataSetChanged();
                    }
                });
            }
        };
        AwsClient.addAppItemStatusListener(appitemStatusListener);
    }

    public AwsClient.AppitemStatusListener getAppitemStatusListener() {
        return appitemStatusListener;
    }

    /*
    * 是否加载公共应用的类别
    * */
    public void loadApp(boolean ennableLoadCommonIn) {
        // Passing true triggers a full rebuild; passing false only stops later rebuilds and leaves
        // the current rows as they are.
        enableLoadCommon = ennableLoadCommonIn;
        allUpdate();
    }

    /*
    * 把正在编辑的公共应用重新排序
    * */
    public void swapItem(AppItem appItem, int toPos) {
        // The item is located by appId, but it is removed with List.remove(Object), which matches
        // by equals. toPos is an index into the list after removal: for [A,B,C], moving A to 2
        // removes it to give [B,C], then inserts it to give [B,C,A]. A toPos above the shortened
        // size throws IndexOutOfBoundsException.
        int frPos = -1;
        for (int i = 0; i < editItems.size(); i++) {
            if (editItems.get(i).getAppId().equals(appItem.getAppId())) {
                frPos = i;
                break;
            }
        }
        // An item whose appId is not in editItems is ignored.
        if (frPos >= 0) {
            editItems.remove(appItem);
            editItems.add(toPos, appItem);
        }
    }

    /*
    * 保存一下公共应用的列表顺序
    * */
    public void saveEditCommon() {
        // Replaces the stored common list with the edit copy, persists it, then tells
        // LocalAppManager listeners through an ItemChange carrying code 4.
        LocalAppManager.getInstance().getCommonAppItems().clear();
        LocalAppManager.getInstance().getCommonAppItems().addAll(editItems);
        LocalAppManager.getInstance().saveCommonList();
        LocalAppManager.getInstance().notifyDataSetChanged(new ItemChange(editItems, 4));
    }

    /*
    * 把分类好的应用列表给到本类，加载分类应用的时候调用
    * */
    public void setCateAppItems(List<List<AppItem>> cateAppItems) {
        // Copies the entries into the adapter's own list, so later changes to the caller's outer
        // list have no effect here; null simply clears the groups.
        this.cateAppItems.clear();
        if (cateAppItems != null) {
            this.cateAppItems.addAll(cateAppItems);
        }
        allUpdate();
    }

    public List<AppItem> getEditItems() {
        return editItems;
    }

    public void setEditItems(List<AppItem> appItems) {
        // Copies the entries rather than keeping the caller's list.
        editItems.clear();
        editItems.addAll(appItems);
    }

    /*
    * 点击编辑
    * */
    public void openEdit() {
        // Only sets the flag and redraws; editItems appear in the rows at the next allUpdate.
        isEdit = true;
        notifyDataSetChanged();
    }

    /*
    * 取消编辑
    * */
    public void cancelEdit() {
        //清空正在编辑的公共应用，然后重新加载
        editItems.clear();
        // Clears the working copy first and then rebuilds, so the rows fall back to the saved
        // common list.
        isEdit = false;
        allUpdate();
    }

    public boolean isWebRefrush() {
        return isWebRefrush;
    }

    public void setWebRefrush(boolean webRefrush) {
        isWebRefrush = webRefrush;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public List<AppItem> getAppItems() {
        return appItems;
    }

    public WebCustomCordovaViewholder getWebCordovaViewholder() {
        return webCordovaViewholder;
    }

    public void setWebCordovaViewholder(WebCustomCordovaViewholder webCordovaViewholder) {
        this.webCordovaViewholder = webCordovaViewholder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mViewHolder;
        // The codes match getItemViewType. Codes 130, 135 and 136 share the edit-desktop layout
        // but use different holders.
        if (viewType == 130) {
            View view = inflater.inflate(R.layout.adapter_app_edit_desktop, parent, false);
            mViewHolder = new AppCustomDeskViewholder(view, context, this);
        } else if (viewType == 131) {
            View view = inflater.inflate(R.layout.adapter_bgabanner, parent, false);
            mViewHolder = new BgabannerCustomViewholder(view, context, this);
        } else if (viewType == 132) {
            View view = inflater.inflate(R.layout.adapter_category, parent, false);
            mViewHolder = new CategoryCustomViewholder(view, context, this);
        } else if (viewType == 133) {
            View view = inflater.inflate(R.layout.adapter_app_margin, parent, false);
            mViewHolder = new MarginCustomViewholder(view, context, this);
        } else if (viewType == 134) {
            View view = inflater.inflate(R.layout.adapter_cordova_web, parent, false);
            mViewHolder = new WebCustomCordovaViewholder(view, context, this);
        } else if (viewType == 135) {
            View view = inflater.inflate(R.layout.adapter_app_edit_desktop, parent, false);
            mViewHolder = new MoreCustomViewholder(view, context, this);
        } else if (viewType == 136) {
            View view = inflater.inflate(R.layout.adapter_app_edit_desktop, parent, false);
            mViewHolder = new AppCustomCommonDeskViewholder(view, context, this);
        } else if (viewType == 137) {
            View view = inflater.inflate(R.layout.adapter_first_category, parent, false);
            mViewHolder = new CategoryFirstCustomViewholder(view, context, this);
        } else {
            View view = inflater.inflate(R.layout.adapter_app_desktop, parent, false);
            mViewHolder = new AppCustomDeskViewholder(view, context, this);
        }
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row's item and its view type both come from the same position in appItems.
        AppItem appItem = appItems.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 130:
                AppCustomDeskViewholder desktopViewholder = (AppCustomDeskViewholder) holder;
                desktopViewholder.bindData(appItem, position);
                break;
            case 131:
                BgabannerCustomViewholder bannerViewholder = (BgabannerCustomViewholder) holder;
                bannerViewholder.bindData(appItem);
                break;
            case 132:
                CategoryCustomViewholder categoryViewholder = (CategoryCustomViewholder) holder;
                categoryViewholder.bindData(appItem);
                break;
            case 133:
                MarginCustomViewholder marginViewholder = (MarginCustomViewholder) holder;
                marginViewholder.bindData(appItem);
                break;
            case 134:
                WebCustomCordovaViewholder webViewholder = (WebCustomCordovaViewholder) holder;
                webViewholder.bindData(appItem);
                break;
            case 135:
                MoreCustomViewholder moreViewholder = (MoreCustomViewholder) holder;
                moreViewholder.bindData(appItem);
                break;
            //公共应用类别
            case 136:
                AppCustomCommonDeskViewholder appCommonDeskViewholder = (AppCustomCommonDeskViewholder) holder;
                appCommonDeskViewholder.bindData(appItem, position);
                break;
            case 137:
                CategoryFirstCustomViewholder categoryFirstViewholder = (CategoryFirstCustomViewholder) holder;
                categoryFirstViewholder.bindData(appItem);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return appItems != null ? appItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Examples: "CAT_Office" gives 132 and "first_cat_Common" gives 137, because the lowercase
        // prefix does not match "CAT_". A null item, an empty type or an unmatched prefix such as
        // "FOO" stays 130.
        AppItem appItem = appItems.get(position);
        int type = 130;
        if (appItem != null && !TextUtils.isEmpty(appItem.getRecylerItemType())) {
            if (appItem.getRecylerItemType().startsWith("APP_")) {
                type = 130;
            } else if (appItem.getRecylerItemType().startsWith("BANNER_")) {
                type = 131;
            } else if (appItem.getRecylerItemType().startsWith("CAT_")) {
                type = 132;
            } else if (appItem.getRecylerItemType().startsWith("MARGIN_")) {
                type = 133;
            } else if (appItem.getRecylerItemType().startsWith("WEB_")) {
                type = 134;
            } else if (appItem.getRecylerItemType().startsWith("MORE_")) {
                type = 135;
            } else if (appItem.getRecylerItemType().startsWith("COMMON_")) {
                type = 136;
            } else if (appItem.getRecylerItemType().startsWith("first_cat_")) {
                type = 137;
            }
        } else {
            type = 130;
        }

        return type;
    }

    // 更新View
    public void allUpdate() {
        // The whole rebuild is gated on loadApp(true).
        if (enableLoadCommon) {
            LocalAppManager.getInstance().initLocalAppPages(context);
            // 只保留横幅和网页项，其余的重新添加
            for (Iterator<AppItem> iterator = getAppItems().iterator(); iterator.hasNext(); ) {
                AppItem app = iterator.next();
                if (app.getRecylerItemType() != null && (app.getRecylerItemType().startsWith("BANNER_") || app.getRecylerItemType().startsWith("WEB_"))) {
                } else {
                    iterator.remove();
                }
            }
            LocalAppManager.getInstance().initLocalAppPages(context);
            // Fetched on every call but read only in the non-"2" branch below.
            List<List<AppItem>> cateAppArrayList = LocalAppManager.getInstance().getCategoryLocalAppItems(context);
            // With worktab "2", the list becomes: kept banner/web rows, a "first_cat_" header, the
            // common apps (editItems when editing, otherwise the saved list), then the adapter's
            // own cateAppItems groups. With any other value, only the LocalAppManager category
            // groups are appended.
            if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
                AppItem catitem = new AppItem();
                catitem.setCategory(context.getString(R.string.app_comon));
                // The "first_cat_" prefix gives this header view type 137, separate from the
                // ordinary category headers.
                catitem.setRecylerItemType("first_cat_" + catitem.getCategory());
                getAppItems().add(catitem);
                if (isEdit()) {
                    getAppItems().addAll(editItems);
                } else {
                    List<AppItem> plists = LocalAppManager.getInstance().getCommonAppItems();
                    getAppItems().addAll(plists);
                }
                for (List<AppItem> pg : cateAppItems) {
                    AppItem category = new AppItem();
                    if (pg != null && pg.size() > 0) {
                        // The header label is the first row's category, or the app_other string
                        // when that is empty. Null or empty groups are skipped, so no header
                        // appears without rows under it.
                        category.setCategory(TextUtils.isEmpty(pg.get(0).getCategory()) ? context.getString(R.string.app_other) : pg.get(0).getCategory());
                        category.setRecylerItemType("CAT_" + category.getCategory());
                        getAppItems().add(category);
                        getAppItems().addAll(pg);
                    }
                }
                notifyDataSetChanged();
            } else {
                for (List<AppItem> pg : cateAppArrayList) {
                    AppItem category = new AppItem();
                    if (pg != null && pg.size() > 0) {
                        category.setCategory(TextUtils.isEmpty(pg.get(0).getCategory()) ? context.getString(R.string.app_other) : pg.get(0).getCategory());
                        category.setRecylerItemType("CAT_" + category.getCategory());
                        getAppItems().add(category);
                        getAppItems().addAll(pg);
                    }
                }
            }

            notifyDataSetChanged();
        }

    }

    /*
    * 保存公共应用的列表项
    * */
    private void saveCommonList(List<AppItem> commonListIn) {
        if (commonListIn != null) {
            // Serializes the items through a fastjson round trip into {"apps":[...]} stored in
            // preferences; jsonToList reads back the same shape.
            JSONArray array1 = JSONArray.parseArray(JSON.toJSONString(commonListIn));
            JSONObject array = new JSONObject();
            array.put("apps", array1);
            PreferenceHelper.setCommonApps(MyApplication.getInstance(), array.toJSONString());
        }

    }

    public void setChanges() {
        notifyDataSetChanged();
    }

    /**
     * 是否可以编辑：推荐应用不能编辑
     */
    public boolean isEditable(Object object) {
        // Any argument that is not an AppItem throws ClassCastException.
        AppItem app = (AppItem) object;
        return !LocalAppManager.getInstance().isRecommendApp(app);
    }

    /**
     * 删除
     */
    public void deleteItem(AppItem appItem) {
        // A non-empty type other than "package" is handled in place: h5url and weex unsubscribe
        // and drop the local record, and h5plus also deletes the app's local files through
        // H5PlusAppHelper. Any other such type removes nothing. An empty type or "package" goes to
        // the else branch.
        if (!TextUtils.isEmpty(appItem.getResourceType()) &&
                !appItem.getResourceType().equals("package")) {
            //小程序或h5
            if (appItem.getResourceType().equals("h5url") ||
                    appItem.getResourceType().equals("weex")) {
                //退订服务
                RequestHelper.appUninstalled(context, appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId());

                //删除数据
                LocalAppManager.getInstance().removeAppItem(appItem);
            } else if (appItem.getResourceType().equals("h5plus")) {
                //退订服务
                RequestHelper.appUninstalled(context, appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId());

                //删除数据
                LocalAppManager.getInstance().removeAppItem(appItem);
                H5PlusAppHelper.deleteApp(context, appItem.getAppId());
            }
        } else {
            // HTML5 entries are only removed from the local list. Native apps get the system
            // uninstall screen for "package:<realAppId>".
            if (appItem.isHtml5()) {
                LocalAppManager.getInstance().removeAppItem(appItem);
            } else {
                Uri packageURI = Uri.parse("package:" + appItem.getRealAppId());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                // Recorded before the uninstall screen opens, so the app is known when the result
                // comes back.
                LocalAppManager.getInstance().setToUninstallApp(appItem);
                // When context is an Activity, the screen is started for a result with request
                // code 2, so that Activity receives the outcome; otherwise it is started without a
                // result.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(uninstallIntent, 2);
                } else {
                    context.startActivity(uninstallIntent);
                }
            }
        }


        // Posted after every branch, including the ones that removed nothing.
        MessageStringEvent e = new MessageStringEvent("AppFragmenCancelEdit");
        e.setAction("com.evvalio.byod.portal.app.fragment.click.action");
        EventBus.getDefault().post(e);
    }


    public void editDeleteCommonItem(AppItem appItem) {
        // Removes the item by equals and rebuilds; the change shows only while isEdit is true,
        // because allUpdate reads editItems only then.
        editItems.remove(appItem);
        allUpdate();
    }

    public void editAddCommonItem(AppItem appItem) {
        // Runs before the limit check, so the activity is called even when the add is rejected.
        if (context instanceof AppCustomActivity) {
            ((AppCustomActivity) context).onAppUpdateOrDownload(appItem);
        }
        // Caps the edit list through this method: with 11 items already present, a 12th is refused
        // with a toast, so at most 11 can be reached this way.
        if (editItems.size() >= 11) {
            Toast.makeText(MyApplication.getInstance(), R.string.edit_app_comon, Toast.LENGTH_SHORT).show();
        } else {
            // Tagging the item "COMMON_" makes it render with view type 136.
            appItem.setRecylerItemType("COMMON_");
            editItems.add(appItem);
            allUpdate();
        }
    }

    //json转换成list<appitem>
    private List<AppItem> jsonToList(JSONObject jsonObject) {
        List<AppItem> items;
        // Expects the {"apps":[...]} shape written by saveCommonList; each parsed item is tagged
        // "COMMON_" so it renders as a common-app row.
        JSONArray array = jsonObject.getJSONArray("apps");
        String st = array.toJSONString();
        items = JSONArray.parseArray(st, AppItem.class);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setRecylerItemType("COMMON_");
        }
        return items;
    }


    //下载类
    public static HashMap<String, DownloadObserver> observerHashMap = new HashMap<>();


    /**
     * Non-static inner class, so each observer keeps a reference to its adapter. Every callback
     * changes views only inside a Runnable posted to its own handler.
     */
    public class DownloadObserver extends AwsClient.InstallAppCallback {

        /**
         * Bound to the looper of the thread that creates the observer.
         */
        private Handler handler = new Handler();
        private TextView textView;
        private AppItem appItem;
        private Downloader downloader;
        private ProgressBar progressBar;

        public DownloadObserver(Downloader downloader, AppItem appItem, TextView mvTextView, ProgressBar mProgressBar) {
            this.textView = mvTextView;
            this.appItem = appItem;
            this.downloader = downloader;
            this.progressBar = mProgressBar;

        }

        /**
         * Lets an existing observer draw onto new views, for example after its row is rebound.
         */
        public void setView(TextView mTextView, ProgressBar mProgressBar) {
            this.textView = mTextView;
            this.progressBar = mProgressBar;
        }

        public void onSuccess(AppItem item) {

        }

        public void onError(AslpError e) {
        }

        /**
         * Sets item state 2 and shows the bar at the reported progress.
         */
        public void onDownloadingProgress(final AppItem item, final int mProgress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(R.string.portal_app_downing);
                    item.setState(2);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(mProgress);
                }
            });
        }

        /**
         * Same as progress, but with the paused text and state 3.
         */
        public void onDownloadPaused(final AppItem item, final int mProgress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(R.string.portal_app_contain);
                    item.setState(3);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(mProgress);
                }
            });

        }

        public void onDownloadFailed(final AppItem item, final int mProgress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Marks state 5, drops the map entry, clears any pending upgrade, hides and
                    // resets the bar, then detaches from the downloader so no more callbacks
                    // arrive.
                    textView.setText(R.string.portal_app_err);
                    item.setState(5);
                    if (observerHashMap.containsKey(item.getAppId())) {
                        observerHashMap.remove(item.getAppId());
                    }
                    if (item.isUpgrade()) {
                        item.setUpgrade(false);
                        item.setNewVersion(null);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(0);
                    downloader.deleteObserver(DownloadObserver.this);
                }
            });
        }

        /**
         * Resets the bar and any upgrade flags, drops the map entry and detaches; it does not
         * change the text or the item state.
         */
        public void onDownloadCanceled(final AppItem item) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(0);
                    if (item.isUpgrade()) {
                        item.setUpgrade(false);
                        item.setNewVersion(null);
                    }
                    observerHashMap.remove(item.getAppId());
                    downloader.deleteObserver(DownloadObserver.this);
                }
            });
        }

        public void onDownloadComplete(final AppItem item) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Marks state 4 and restores the app name in place of the status text.
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(100);
                    item.setState(4);
                    textView.setText(item.getName());

                    // Installs only while the map still holds this app's entry, and removes that
                    // entry first, so a repeated completion callback cannot start a second
                    // install. The observer passes itself as the install callback, whose onSuccess
                    // and onError do nothing.
                    if (observerHashMap.containsKey(item.getAppId())) {
                        observerHashMap.remove(item.getAppId());
                        downloader.deleteObserver(DownloadObserver.this);
                        AwsClient.installApp(item, DownloadObserver.this);
                    }

                }
            });
        }
    }

}

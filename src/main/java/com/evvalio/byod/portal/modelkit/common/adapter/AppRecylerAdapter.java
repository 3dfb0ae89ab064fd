/*
 * Feeds a RecyclerView of mixed rows from one shared list of AppItem. Each item's recycler type
 * prefix (APP_, BANNER_, CAT_, MARGIN_, WEB_, MORE_, COMMON_) maps to a view type code from 130 to
 * 136. That code picks both the layout and holder in onCreateViewHolder and the bindData cast in
 * onBindViewHolder. allUpdate rebuilds the list in place from LocalAppManager and is triggered by
 * the AwsClient status listener registered in the constructor. DownloadObserver instances, kept by
 * app id in a static map shared by every adapter, push download progress into a row's text and
 * progress bar and pass finished downloads on to install.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.AppDeskViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.BgabannerViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CategoryViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.MarginViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.MoreViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.WebCordovaViewholder;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.JsonUtil;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Edit mode starts off and changes only through openEdit and cancelEdit, each of which also
     * rebinds every row; every holder gets this adapter in its constructor.
     */
    private boolean isEdit=false;
    /**
     * Starts true and is only stored and returned here; callers change it through setWebRefrush.
     */
    private boolean isWebRefrush=true;
    /**
     * Created in the constructor on the constructing thread's looper; the add, delete and change
     * callbacks post their list rebuild here so edits and notifies run on that thread.
     */
    Handler handler;
    /**
     * A second handler, also bound to the constructing thread, used only by setChanges.
     */
    private Handler changeHandler =new Handler();
    /**
     * Assigned only through setWebCordovaViewholder; onCreateViewHolder builds web holders without
     * storing them here.
     */
    private WebCordovaViewholder webCordovaViewholder;
    private LayoutInflater inflater;
    /**
     * The caller's list is held as given; allUpdate and itemUpdate edit it in place, so the
     * caller's list changes too.
     */
    private  List<AppItem> appItems;
    AwsClient.AppitemStatusListener appitemStatusListener;
    /**
     * Static, so every adapter instance shares one map from app id to DownloadObserver; within
     * this class entries are only removed, by DownloadObserver on failure, cancel and completion.
     */
    public   static HashMap<String,DownloadObserver> observerHashMap=new HashMap<>();
    public  AppRecylerAdapter( List<AppItem> appItems, Context context) {
        this.appItems=appItems;
        this.inflater = LayoutInflater.from(context);
        this.context=context;
        this.handler=new Handler();
        // Rebuilds the list on any app change; registered with AwsClient at the end of the
        // constructor and returned by getAppitemStatusListener.
        appitemStatusListener=new AwsClient.AppitemStatusListener(){

            @Override
            public void onAppItemAdd(AppItem appItem) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        allUpdate();
                        // When the work tab preference is "2", allUpdate already calls
                        // notifyDataSetChanged itself, so this second notify is skipped.
                        if(!PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")){
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onAppItemDelete(AppItem appItem) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        allUpdate();
                        if(!PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2"))
                        notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onAppItemChange(AppItem appItem) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        allUpdate();
                        if(!PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2"))
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onCommonAppItemsChange(List<AppItem> appItems) {
                // Unlike the other three callbacks, this one rebuilds on the calling thread
                // instead of posting to handler, and notifies whatever the work tab value is.
                allUpdate();
                notifyDataSetChanged();
            }
        };
        AwsClient.addAppItemStatusListener(appitemStatusListener);
    }

    public AwsClient.AppitemStatusListener getAppitemStatusListener() {
        return appitemStatusListener;
    }

    public void  openEdit(){
        this.isEdit=true;
        notifyDataSetChanged();
    }
    public void  cancelEdit(){
        this.isEdit=false;
        notifyDataSetChanged();
    }

    public boolean isWebRefrush() {
        return isWebRefrush;
    }

    public void setWebRefrush(boolean webRefrush) {
        isWebRefrush = webRefrush;
    }

    public boolean  isEdit(){
        return   this.isEdit;
    }

    public List<AppItem> getAppItems() {
        return appItems;
    }

    public WebCordovaViewholder getWebCordovaViewholder() {
        return webCordovaViewholder;
    }

    public void setWebCordovaViewholder(WebCordovaViewholder webCordovaViewholder) {
        this.webCordovaViewholder = webCordovaViewholder;
    }

    /**
     * Codes 130 and 136 and any unknown code all get AppDeskViewholder on adapter_app_desktop; 135
     * reuses that same layout but with MoreViewholder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder mViewHolder = null;
        if (viewType == 130) {
            View view = inflater.inflate(R.layout.adapter_app_desktop, viewGroup, false);
            mViewHolder = new AppDeskViewholder(view,context,this);
        } else if (viewType == 131) {
            View view = inflater.inflate(R.layout.adapter_bgabanner, viewGroup, false);
            mViewHolder = new BgabannerViewholder(view,context,this);
        } else if (viewType == 132) {
            View view = inflater.inflate(R.layout.adapter_category, viewGroup, false);
            mViewHolder = new CategoryViewholder(view,context,this);
        } else if (viewType == 133) {
            View view = inflater.inflate(R.layout.adapter_app_margin, viewGroup, false);
            mViewHolder = new MarginViewholder(view,context,this);
        } else if (viewType == 134) {
            View view = inflater.inflate(R.layout.adapter_cordova_web, viewGroup, false);
            mViewHolder = new WebCordovaViewholder(view,context,this);
        } else if (viewType == 135) {
            View view = inflater.inflate(R.layout.adapter_app_desktop, viewGroup, false);
            mViewHolder = new MoreViewholder(view,context,this);
        } else if (viewType == 136) {
            View view = inflater.inflate(R.layout.adapter_app_desktop, viewGroup, false);
            mViewHolder = new AppDeskViewholder(view,context,this);
        }else {
            View view = inflater.inflate(R.layout.adapter_app_desktop, viewGroup, false);
            mViewHolder = new AppDeskViewholder(view,context,this);
        }
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The item is fetched for every row; the switch recomputes the type code, so each cast
        // matches the holder class that onCreateViewHolder built for the same code.
        AppItem appJson = appItems.get(position);
        switch (getItemViewType(position)) {
            case 130:
                ((AppDeskViewholder) viewHolder).bindData(appJson);
                break;
            case 131:
                ((BgabannerViewholder) viewHolder).bindData(appJson);
                break;
            case 132:
                ((CategoryViewholder) viewHolder).bindData(appJson);
                break;
            case 133:
                ((MarginViewholder) viewHolder).bindData(appJson);
                break;
            case 134:
                ((WebCordovaViewholder) viewHolder).bindData(appJson);
                break;
            case 135:
                ((MoreViewholder) viewHolder).bindData(appJson);
                break;
            case 136:
                ((AppDeskViewholder) viewHolder).bindData(appJson);
                break;
            // getItemViewType only returns codes 130 to 136, so this branch is not reached.
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows; the other methods call methods on the list without a null
        // check.
        return appItems != null ? appItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 130 is the fallback for a null item, a null or empty type and any unknown prefix.
        // Example: "CAT_Office" gives 132, while "XYZ" stays 130.
        int type = 130;
        AppItem item=appItems.get(position);
        if(item!=null&&!TextUtils.isEmpty(item.getRecylerItemType())){
            if(item.getRecylerItemType().startsWith("APP_")){
                type = 130;
            }else if(item.getRecylerItemType().startsWith("BANNER_")){
                type = 131;
            }else if(item.getRecylerItemType().startsWith("CAT_")){
                type = 132;
            }else if(item.getRecylerItemType().startsWith("MARGIN_")){
                type = 133;
            }else if(item.getRecylerItemType().startsWith("WEB_")){
                type = 134;
            }else if(item.getRecylerItemType().startsWith("MORE_")){
                type = 135;
            }else if(item.getRecylerItemType().startsWith("COMMON_")){
                type = 136;
            }
        }
        return type;
    }

    /**
     *  工作tab 更新数据
     */
    public void allUpdate(){
        // initLocalAppPages runs here and again after pruning; only the second run comes before
        // the category and common items are read.
        LocalAppManager.getInstance().initLocalAppPages(context);
        // 先移除旧数据
        Iterator<AppItem> appItemIterator=getAppItems().iterator();
        // Keeps only rows whose type starts with BANNER_, WEB_ or MORE_; rows with a null type are
        // removed as well. Example: [BANNER_x, APP_, CAT_Work, WEB_y] becomes [BANNER_x, WEB_y].
        while (appItemIterator.hasNext()){
            AppItem appItem=appItemIterator.next();
            if(appItem.getRecylerItemType()!=null){
                if((appItem.getRecylerItemType().startsWith("BANNER_")
                        || appItem.getRecylerItemType().startsWith("WEB_")
                        || appItem.getRecylerItemType().startsWith("MORE_"))){
                    continue;
                }
            }
            appItemIterator.remove();
        }
        LocalAppManager.getInstance().initLocalAppPages(context);
        // Each inner list holds one category's apps; the category lists are read before the branch
        // but used only in the non-"2" path.
        List<List<AppItem>> components=LocalAppManager.getInstance().getCategoryLocalAppItems(context);

        AppItem categoryAppItem;
        String category;
        List<AppItem> appItems1;
        // In the "2" branch this receives the common item as it was before replacement, for
        // indexes 0 to 10 only.
        List<AppItem> InstalledAppList=new ArrayList<>();

        // Work tab "2" puts the common apps ahead of the kept rows and caps APP_ rows at eleven;
        // any other value appends one CAT_ header followed by that category's apps, per category.
        if(PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")){

            List<AppItem> browserItems=LocalAppManager.getInstance().getAllAppItems();
           // 添加常用应用
            List<AppItem> appItems2=LocalAppManager.getInstance().getCommonAppItems();
            for(int i=0;i<appItems2.size();i++){
                AppItem appItemCoumon=appItems2.get(i);
               for(AppItem appItem:browserItems){
                    // Swaps each common item for the entry with the same app id from
                    // getAllAppItems; if several match, the last one wins. Every common item needs
                    // a non-null app id.
                    if(appItem.getAppId().equals(appItemCoumon.getAppId())){
                        appItems2.set(i,appItem);
                    }
               }
               if(i<11){
                   InstalledAppList.add(appItemCoumon);
               }
            }
           // The repeated preference check always holds inside this branch, so the only question
           // is whether kept rows exist. Either way the common apps end up first, since the else
           // path appends them to an empty list.
           if(getAppItems().size()>0&& PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")){
               getAppItems().addAll(0,appItems2);
           }else{
               getAppItems().addAll(appItems2);
           }
            // 最多保留 11 个应用
            Iterator<AppItem> it=getAppItems().iterator();
            int count = 0;
            while (it.hasNext()) {
                AppItem appItem=it.next();
                // Counts only APP_ rows in list order and removes every one after the eleventh,
                // leaving other rows in place. Example: 15 APP_ rows keep the first 11. Each row
                // here needs a non-null type for startsWith.
                if(appItem.getRecylerItemType().startsWith("APP_")){
                    if (++count > 11) {
                        it.remove();
                    }
                 }
            }
            notifyDataSetChanged();
        }else{

            //添加分类
            for (List<AppItem> components1 : components) {
                // A new header item is built on every pass but added only for a non-empty category
                // list; null or empty inner lists add nothing.
                categoryAppItem =new AppItem();
                if (components1!=null&&components1.size() > 0) {
                    category = components1.get(0).getCategory();
                    // A blank category falls back to the app_other string, and the header type
                    // becomes CAT_ plus that name, which getItemViewType maps to 132.
                    if (TextUtils.isEmpty(category)) {
                        category = context.getString(R.string.app_other);
                    }
                    categoryAppItem.setCategory(category);
                    categoryAppItem.setRecylerItemType("CAT_"+categoryAppItem.getCategory());
                    getAppItems().add(categoryAppItem);
                    appItems1 = components1;
                    getAppItems().addAll(appItems1);
                }
            }
        }

    }

    /**
     *  修改单条数据
     * @param appItem
     */
    public void  itemUpdate(AppItem appItem){
        // Forces the incoming item to render as an app row, then replaces every APP_ row with the
        // same app id. Nothing is redrawn here, and every row needs a non-null type.
        appItem.setRecylerItemType("APP_");
        for (int i = 0; i < getAppItems().size(); i++) {
            AppItem item=getAppItems().get(i);
            if(item.getRecylerItemType().startsWith("APP_")){
                if(item.getAppId().equals(appItem.getAppId())){
                    getAppItems().set(i,appItem);
                }
            }
        }
    }



    public void setChanges(){
        // Posts the full refresh to changeHandler, so it runs on the adapter's creating thread
        // after the messages already queued there.
        changeHandler.post(new Runnable() {
            @Override
            public void run() {
                AppRecylerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * 删除操作
     * @param appItem
     */
    public void deleteItem(AppItem appItem){
        // Both callbacks are empty, so the delete result is not acted on here and this method
        // leaves the list untouched.
        AwsClient.DeleteAppCallback deleteAppCallback=new AwsClient.DeleteAppCallback() {
            @Override
            public void onSuccess(AppItem item1) {

            }
            @Override
            public void onError(AslpError error) {

            }
        };
        AwsClient.deleteApp(appItem,deleteAppCallback);
        // Posts the cancel-edit event right after starting the delete, without waiting for the
        // delete to finish.
        final MessageStringEvent event = new MessageStringEvent("AppFragmenCancelEdit");
        event.setAction("com.evvalio.byod.portal.app.fragment.click.action");
        EventBus.getDefault().post(event);
    }
    public  boolean    isEditable(Object target) {
        // The target is cast to AppItem, so any other type throws ClassCastException; recommended
        // apps count as not editable.
        return   !LocalAppManager.getInstance().isRecommendApp((AppItem )target);
    }



    /**
     * 应用下载及安装进度的监听
     */
    public  class  DownloadObserver extends AwsClient.InstallAppCallback{
        private AppItem appItem;
        /**
         * Bound to the thread that constructs the observer, so every callback's view updates run
         * on that thread.
         */
        private Handler handler=new Handler();
        private ProgressBar progressBar;
        private TextView textView;
        private Downloader downloader;

        public DownloadObserver(Downloader downloader,AppItem appItem,TextView textView,ProgressBar progressBar) {
            this.textView=textView;
            this.appItem=appItem;
            this.downloader=downloader;
            this.progressBar=progressBar;
        }
        /**
         * Lets a rebound row take over the display of a running download; the item and downloader
         * stay the same.
         */
        public  void  setView(TextView textView,ProgressBar progressBar){
            this.textView=textView;
            this.progressBar=progressBar;
        }
        @Override
        public void onSuccess(AppItem item) {

        }

        @Override
        public void onDownloadingProgress(AppItem appItem, int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(R.string.portal_app_downing);
                    // This updates the item passed to the callback, not the item given to the
                    // constructor.
                    appItem.setState(2);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadPaused(AppItem appItem, int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A paused download keeps the bar visible at its last progress value.
                    textView.setText(R.string.portal_app_contain);
                    appItem.setState(3);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);

                }
            });
        }

        @Override
        public void onDownloadFailed(AppItem appItem, int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(R.string.portal_app_err);
                    appItem.setState(5);
                    // Failure drops this app's shared map entry, clears any pending upgrade and
                    // detaches from the downloader, so later callbacks no longer reach these
                    // views.
                    if(observerHashMap.containsKey(appItem.getAppId())){
                        observerHashMap.remove(appItem.getAppId());
                    }
                    if(appItem.isUpgrade()){
                        appItem.setUpgrade(false);
                        appItem.setNewVersion(null);
                    }

                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(0);
                    downloader.deleteObserver(DownloadObserver.this);

                }
            });
        }

        @Override
        public void onDownloadCanceled(AppItem appItem) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cancel resets the bar but leaves the text and state as they were; the map
                    // entry is removed without checking for it.
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(0);
                    if(appItem.isUpgrade()){
                        appItem.setUpgrade(false);
                        appItem.setNewVersion(null);
                    }
                    observerHashMap.remove(appItem.getAppId());
                    downloader.deleteObserver(DownloadObserver.this);
                }
            });
        }

        @Override
        public void onDownloadComplete(AppItem appItem) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(100);
                    appItem.setState(4);
                    textView.setText(appItem.getName());
                    // Install starts only while the map still holds this app id, so a second
                    // completion after removal does nothing; this same observer is passed to
                    // installApp so that it keeps receiving callbacks.
                    if(observerHashMap.containsKey(appItem.getAppId())){
                        observerHashMap.remove(appItem.getAppId());
                        downloader.deleteObserver(DownloadObserver.this);
                        AwsClient.installApp(appItem,DownloadObserver.this);
                    }

                }
            });

        }

        @Override
        public void onError(AslpError error) {

        }
    }

    private List<AppItem> jsonToList(JSONObject jsonObject) {
        // Expects the object to carry an "apps" array, which JsonUtil turns into the item list.
        JSONArray jsonArray = jsonObject.getJSONArray("apps");
        return JsonUtil.jsonArrayToList(jsonArray);
    }
}

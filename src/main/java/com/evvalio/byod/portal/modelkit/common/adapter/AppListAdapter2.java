/*
 * Binds AppItem rows into an expandable list: each row shows icon, name, version, size, an HTML
 * description that collapses to two lines with a "more" control, and a ProgressButton whose label,
 * colour and click handler follow install and download state. onBindView picks that state in order
 * from an installed package at the listed version, a live Downloader from DownloadManager, the
 * local record in LocalAppManager, a paused download saved in the "downLoadInfo" preferences, or a
 * plain installed-package check. Each live download gets one ViewClickListener kept in listenerMap
 * by downloader id; its installAppCallback observes the Downloader and posts state to the handler,
 * which repaints the button on the thread that created the adapter. Row views carry the downloader
 * and observer as tags so a recycled row can detach its old observer before rebinding, and
 * destroy() detaches the observers kept in the map. Per-position expansion lives in a
 * SparseBooleanArray shared by binding and the "more" click.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.listener.DialogCallBack;
import com.evvalio.byod.portal.modelkit.common.util.DialogUtil;
import com.evvalio.byod.portal.modelkit.common.util.LogUtil;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modelkit.widget.ProgressButton;
import com.evvalio.byod.portal.modelkit.work.WebappActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.H5PlusAppHelper;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/***
 * 应用列表（可展开）
 */
public class AppListAdapter2 extends BaseAdapter<AppItem, AppListAdapter2.ViewHolder> {
    /**
     * Log tag for the timing logs written in onBindView.
     */
    private final String TAG = AppListAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Keyed by Downloader id and reused across rebinds so one download keeps a single observer;
     * destroy() walks it to detach them.
     */
    HashMap<String, ViewClickListener> listenerMap = new HashMap<>();

    /**
     * Positions whose description the user expanded; an absent position reads as false, i.e.
     * collapsed.
     */
    SparseBooleanArray expaned = new SparseBooleanArray();

    /**
     * Used as the line cap for an expanded description, which effectively removes the limit.
     */
    public static final int maxLine = Integer.MAX_VALUE;
    /**
     * Collapsed line cap; ensureExpandView checks the ellipsis of line index 1, which is the last
     * of these two lines.
     */
    public static final int defultLines = 2;

    public AppListAdapter2(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Repaints a row's install button from a message built by ViewClickListener.update: what is
     * the Downloader state, arg1 the integer progress, obj the listener holding the row's
     * ViewHolder and AppItem. Created without a Looper argument, it runs on the creating thread's
     * looper, so download callbacks from other threads reach the views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ViewClickListener oncClickListener = (ViewClickListener) msg.obj;
            ViewHolder viewHolder = oncClickListener.viewHolder;
            AppItem appItem = oncClickListener.appItem;
            switch (msg.what) {
                // State 0, downloading: percentage on grey, listener kept attached so a tap can
                // pause.
                case 0:
                    viewHolder.btnInstall.setShowingPercentage(true);
                    viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
                    viewHolder.btnInstall.setOnClickListener(oncClickListener);
                    viewHolder.btnInstall.setProgress(msg.arg1);
                    break;
                case 1: //下载暂停状态
                    viewHolder.btnInstall.setShowingPercentage(false);
                    viewHolder.btnInstall.setText(R.string.do_continue);
                    viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
                    viewHolder.btnInstall.setOnClickListener(oncClickListener);
                    break;
                // States 3 and 4 only change label and colour and rebind the listener; percentage
                // display and progress are left as they were.
                case 3:
                    viewHolder.btnInstall.setText(R.string.install);
                    viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
                    viewHolder.btnInstall.setOnClickListener(oncClickListener);
                    break;
                case 4:
                    viewHolder.btnInstall.setText(R.string.try_again);
                    viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
                    viewHolder.btnInstall.setOnClickListener(oncClickListener);
                    break;
                // Any other state, including 2 which onBindView treats as finished, sets the item
                // state to 4 and shows complete; an h5plus item then shows installed in grey with
                // clicks removed, the second setText overriding the first.
                default: //下载成功
                    viewHolder.btnInstall.setShowingPercentage(false);
                    viewHolder.btnInstall.resetProgress();
                    viewHolder.btnInstall.setText(R.string.complete);
                    viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
                    appItem.setState(4);
                    if (appItem.getResourceType() != null && appItem.getResourceType().equals("h5plus")) {
                        viewHolder.btnInstall.setText(R.string.installed);
                        viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
                        viewHolder.btnInstall.setOnClickListener(null);
                    }
                    break;
            }

        }
    };


    /**
     * Needs lblDescription to have a Layout, so it may only run after the TextView has been laid
     * out; the expanded flag and whether line index 1 is ellipsized give the four cases below.
     */
    private void ensureExpandView(ViewHolder viewHolder) {
        Layout layout = viewHolder.lblDescription.getLayout();
        boolean isExpand = expaned.get(viewHolder.position, false);

        // The count is positive only when the layout shortened that line, e.g. a long description
        // cut at two lines, so isEllips tells whether the cap is hiding text.
        boolean isEllips = layout.getEllipsisCount(1) > 0;

        if (isExpand && isEllips) {
            // case 1，全文本显示，有“剩余的...”
            viewHolder.lblDescription.setMaxLines(maxLine);
            viewHolder.descriptionMore.setVisibility(View.GONE);
        } else if (!isExpand && isEllips) {
            viewHolder.lblDescription.setMaxLines(defultLines);// 设置行数
            viewHolder.descriptionMore.setVisibility(View.VISIBLE);
        } else if (isExpand && !isEllips) {
            // case 3, 使用展开后的形式，无"...",也无"剩余"
            viewHolder.lblDescription.setMaxLines(maxLine);
            viewHolder.descriptionMore.setVisibility(View.GONE);
        } else {
            // case 4,文本行数较少，我们根本不应该展示"剩余"
            viewHolder.descriptionMore.setVisibility(View.GONE);
        }

    }

    /**
     * Taps on the more control climb two parents to the row view, whose tag must be its
     * ViewHolder, record the position as expanded so later binds keep it open, and lift the cap to
     * 100 lines at once.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder viewHolder = (ViewHolder) ((View) v.getParent().getParent()).getTag();
            expaned.put(viewHolder.position, true);
            viewHolder.descriptionMore.setVisibility(View.GONE);
            viewHolder.lblDescription.setMaxLines(100);
        }

    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int variationType) {
        // The more listener is attached once per holder, not per bind, because it finds its row
        // through view tags at click time.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_3, parent, false));
        viewHolder.descriptionMore.setOnClickListener(clickListener);
        return viewHolder;
    }

    @Override
    public void onBindView(final ViewHolder viewHolder, AppItem data, int position) {
        String showAppId;
        if (!TextUtils.isEmpty(data.getRealAppId())) {
            showAppId = data.getRealAppId();
        } else {
            showAppId = data.getAppId();
        }
        //回收旧的下载监听
        long strat = System.currentTimeMillis();
        // A recycled row may still carry the Downloader and observer of the item it showed before;
        // they are detached before binding so that download no longer paints this row.
        Downloader downloader = (Downloader) viewHolder.getView().getTag(R.id.downloader);
        if (downloader != null) {
            ViewClickListener listener = (ViewClickListener) viewHolder.getView().getTag(R.id.download_observer);
            // A shared observer already moved to another row stays attached for that row.
            if (listener.view == viewHolder.getView()) {
                downloader.deleteObserver(listener.installAppCallback);
            }
            // Tags are cleared even when the observer stays attached, so this row no longer claims
            // that download.
            viewHolder.getView().setTag(R.id.download_observer, null);
            viewHolder.getView().setTag(R.id.downloader, null);
        }
        // The position is stored for ensureExpandView and the more click, which key the expansion
        // map on it.
        viewHolder.position = position;
        AppItem appItem = getItem(position);

        //设置icon
        PortalImageLoader.getInstance().displayImage(getContext(), appItem.getIconUrl(), viewHolder.imgApp);
        //设置应用名称和版本
        viewHolder.lblAppName.setText(appItem.getName());
        viewHolder.lblVersion.setText(appItem.getVersion());
        //设置应用大小
        if (appItem.getSize() == 0) {//包体大小
            // A size of 0 hides both the label and the value.
            viewHolder.lblSizeKey.setVisibility(View.GONE);
            viewHolder.lblSize.setText(StringUtil.longToSize(appItem.getSize()));
            viewHolder.lblSize.setVisibility(View.GONE);
        } else {
            viewHolder.lblSizeKey.setVisibility(View.VISIBLE);
            viewHolder.lblSize.setText(StringUtil.longToSize(appItem.getSize()));
            viewHolder.lblSize.setVisibility(View.VISIBLE);
        }
        //设置应用描述(可展开)
        viewHolder.lblDescription.setText(Html.fromHtml(appItem.getDescription().replace("\n", "<br />")));
        // Every bind starts collapsed at two lines; ensureExpandView then applies the stored
        // expansion flag.
        viewHolder.descriptionMore.setVisibility(View.VISIBLE);
        viewHolder.lblDescription.setMaxLines(defultLines);
        // getLayout() is null until the TextView has been measured, as on a freshly inflated row;
        // the check then waits for the next global layout and the more control stays hidden until
        // it runs.
        Layout layout = viewHolder.lblDescription.getLayout();
        if (layout != null) {
            ensureExpandView(viewHolder);
        } else {
            viewHolder.lblDescription.setMaxLines(defultLines);
            final TextView textAbstract = viewHolder.lblDescription;
            viewHolder.descriptionMore.setVisibility(View.GONE);
            viewHolder.lblDescription.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The ViewHolder is looked up again from the row's tag when layout
                            // completes.
                            ViewHolder viewHolder = (ViewHolder) ((View) textAbstract.getParent().getParent())
                                    .getTag();
                            // Removed first so the listener runs once for this bind, not on every
                            // later layout pass.
                            textAbstract.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ensureExpandView(viewHolder);
                        }
                    });
        }

        //最后更新应用状态
        downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
        // Elapsed milliseconds since strat are logged after each lookup and at the end of the
        // bind.
        LogUtil.d(TAG, "getView->position->" + position + "->" + "getDownload():" + (System.currentTimeMillis() - strat));
        AppItem appItem_ = null;
        if (downloader == null) {
            appItem_ = LocalAppManager.getInstance().getAppById(appItem.getAppId());
            LogUtil.d(TAG, "getView->position->" + position + "->" + "getAppById():" + (System.currentTimeMillis() - strat));
        }

        // A non-null real app id is the package whose installed version is compared; downloads and
        // local records are looked up by getAppId().
        String appId = null;
        if (appItem.getRealAppId() != null) {
            appId = appItem.getRealAppId();
        } else {
            appId = appItem.getAppId();
        }
        // Installed and current wins over every other case: the app must be in LocalAppManager,
        // installed on the device, and its installed version must equal the listed one, giving a
        // grey button with no click handler.
        if (LocalAppManager.getInstance().containsApp(appItem) && PackageUtil.appInstalled(MyApplication.getInstance(), appItem) && appItem.getVersion().equals(PackageUtil.getAppVersion(MyApplication.getInstance(), appId))) {

            viewHolder.btnInstall.resetProgress();
            viewHolder.btnInstall.setShowingPercentage(false);
            viewHolder.btnInstall.setText(R.string.installed);
            viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
            viewHolder.btnInstall.setOnClickListener(null);
        } else if (downloader != null) {
            // Only states 0, 1 and 2 change the button here; for any other state it keeps what it
            // showed before, but the listener below is still attached.
            if (downloader.getState() == 0) {
                viewHolder.btnInstall.setShowingPercentage(true);
                viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
                viewHolder.btnInstall.setProgress((int) downloader.getProgress());
            } else if (downloader.getState() == 1) {
                //下载已经暂停
                viewHolder.btnInstall.setShowingPercentage(false);
                viewHolder.btnInstall.setText(R.string.do_continue);
                viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
                viewHolder.btnInstall.setProgress((int) downloader.getProgress());
            } else if (downloader.getState() == 2) {
                //下载成功
                viewHolder.btnInstall.setShowingPercentage(false);
                viewHolder.btnInstall.resetProgress();
                viewHolder.btnInstall.setText(R.string.install);
                viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
            }
            // One listener per downloader id is shared, so showing the same download in another
            // row retargets it with setView instead of creating a second observer.
            ViewClickListener listener = listenerMap.get(downloader.getId());
            if (listener == null) {
                listener = new ViewClickListener(appItem, viewHolder.getView());
                listenerMap.put(downloader.getId(), listener);
            } else {
                listener.setView(viewHolder.getView(), appItem);
            }
            // Removing before adding keeps a single registration of this callback on the
            // downloader.
            downloader.deleteObserver(listener.installAppCallback);
            downloader.addObserver(listener.installAppCallback);

            // These tags let the next bind of this row find and detach the observer.
            viewHolder.getView().setTag(R.id.downloader, downloader);
            viewHolder.getView().setTag(R.id.download_observer, listener);
            viewHolder.btnInstall.setOnClickListener(listener);
        } else if (appItem_ != null && appItem_.isInstalled()) {
            // Same version shows installed; a different version offers update in yellow with a new
            // listener that observes no download yet.
            if (appItem_.getVersion().equals(appItem.getVersion())) {
                viewHolder.btnInstall.resetProgress();
                viewHolder.btnInstall.setShowingPercentage(false);
                viewHolder.btnInstall.setText(R.string.installed);
                viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
                viewHolder.btnInstall.setOnClickListener(null);
            } else {
                viewHolder.btnInstall.resetProgress();
                viewHolder.btnInstall.setShowingPercentage(false);
                viewHolder.btnInstall.setText(R.string.update);
                viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_yellow));
                viewHolder.btnInstall.setOnClickListener(new ViewClickListener(appItem, viewHolder.getView()));
            }
        } else {
            // With no live download and no installed local record, a paused download saved under
            // the app id in the downLoadInfo preferences lets the button offer continue with its
            // old progress.
            SharedPreferences sp = getContext().getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);
            String saveState = sp.getString(appItem.getAppId(), null);
            if (saveState != null) {
                //下载暂停但下载数据还在
                try {
                    JSONObject jsonObject = JSONObject.parseObject(saveState);
                    long downloadSize = jsonObject.getLong("downloadSize");
                    int total = jsonObject.getIntValue("total");

                    // Saved bytes over total as a percentage, e.g. downloadSize 2500000 and total
                    // 10000000 give 0.25 * 100 = 25; the float cast keeps the division from
                    // truncating to 0.
                    int progress = (int) ((((float) downloadSize) / total) * 100);
                    viewHolder.btnInstall.setShowingPercentage(false);
                    viewHolder.btnInstall.setText(R.string.do_continue);
                    viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
                    viewHolder.btnInstall.setOnClickListener(new ViewClickListener(appItem, viewHolder.getView()));
                    viewHolder.btnInstall.setProgress(progress);
                } catch (JSONException e) {
                    // Unparseable saved state is removed so later binds fall through to the other
                    // cases.
                    sp.edit().remove(appItem.getAppId()).commit();
                }
            } else if (!appItem.isSso() && PackageUtil.appInstalled(getContext(), appItem)) {
                viewHolder.btnInstall.resetProgress();
                viewHolder.btnInstall.setShowingPercentage(false);
                viewHolder.btnInstall.setText(R.string.installed);
                viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
                viewHolder.btnInstall.setOnClickListener(null);
            } else {
                viewHolder.btnInstall.setShowingPercentage(false);
                viewHolder.btnInstall.setText(R.string.install);
                viewHolder.btnInstall.resetProgress();
                viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_green));
                viewHolder.btnInstall.setOnClickListener(new ViewClickListener(appItem, viewHolder.getView()));
            }
        }
        LogUtil.d(TAG, "getView->position->" + position + ":" + (System.currentTimeMillis() - strat));
    }

    /**
     * Holds the row's views and bound position; the progress colour is set once here, while binds
     * change only background colour, text and progress.
     */
    static class ViewHolder extends BaseAdapter.ViewHolder {
        int position;
        ImageView imgApp;
        TextView lblAppName;
        TextView lblVersion;
        TextView lblSizeKey;
        TextView lblSize;

        TextView lblDescription, descriptionMore;
        ProgressButton btnInstall;

        public ViewHolder(View view) {
            super(view);
            imgApp = (ImageView) view.findViewById(R.id.imgApp);
            lblAppName = (TextView) view.findViewById(R.id.lblAppName);
            lblVersion = (TextView) view.findViewById(R.id.lblVersion);
            lblSizeKey = (TextView) view.findViewById(R.id.lblSizeKey);
            lblSize = (TextView) view.findViewById(R.id.lblSize);
            lblDescription = (TextView) view.findViewById(R.id.lblDescription);
            btnInstall = (ProgressButton) view.findViewById(R.id.btnInstall);
            descriptionMore = (TextView) view.findViewById(R.id.Description_more);
            btnInstall.setProgressColor(
                    MyApplication.getInstance().getResources().getColor(R.color.down_progress_bg));
        }

    }

    /**
     * Ties one AppItem and row view to the install button: onClick starts, pauses, resumes,
     * installs or opens the app by resource type and download state, and installAppCallback
     * forwards download events to the handler. setView replaces view and viewHolder when the same
     * download is shown in another row, so updates follow the row now displaying it.
     */
    public class ViewClickListener implements View.OnClickListener {
        private AppItem appItem;
        private View view;
        private ViewHolder viewHolder;

        public ViewClickListener(AppItem appItem, View v) {
            this.appItem = appItem;
            this.view = v;
            // The row view's tag must be its ViewHolder.
            this.viewHolder = (ViewHolder) v.getTag();
        }

        public void setView(View v, AppItem appItem) {
            this.view = v;
            this.appItem = appItem;
            this.viewHolder = (ViewHolder) v.getTag();
            // Re-registers the observer and the row tags only while the download is running, state
            // 0.
            final Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());

            if (downloader.getState() == 0) {
                downloader.deleteObserver(installAppCallback);
                downloader.addObserver(installAppCallback);
                view.setTag(R.id.downloader, downloader);
                view.setTag(R.id.download_observer, this);
            }
        }

        /**
         * Rows not on screen are skipped; the message carries the state in what and the progress
         * truncated to an int in arg1, e.g. 42.7 becomes 42.
         */
        private void update(Downloader downloader) {
            //如果当前View正在显示
            if (view != null && view.isShown()) {
                int state = downloader.getState();
                float progress = downloader.getProgress();
                Message message = handler.obtainMessage();
                message.what = state;
                message.arg1 = (int) progress;
                message.obj = this;
                handler.sendMessage(message);
            }
        }

        /**
         * Each download event re-reads the Downloader for the event's app id and posts its current
         * state; onSuccess and onError instead rebind the whole list.
         */
        AwsClient.InstallAppCallback installAppCallback = new AwsClient.InstallAppCallback() {
            @Override
            public void onDownloadingProgress(final AppItem ai, final int progress) {
                Downloader downloader = DownloadManager.getInstance().getDownload(ai.getAppId());
                ViewClickListener.this.update(downloader);
            }

            @Override
            public void onDownloadPaused(final AppItem ai, final int progress) {
                Downloader downloader = DownloadManager.getInstance().getDownload(ai.getAppId());
                ViewClickListener.this.update(downloader);
            }

            @Override
            public void onDownloadFailed(final AppItem ai, final int progress) {
                Downloader downloader = DownloadManager.getInstance().getDownload(ai.getAppId());
                ViewClickListener.this.update(downloader);
            }

            @Override
            public void onDownloadCanceled(final AppItem ai) {
                Downloader downloader = DownloadManager.getInstance().getDownload(ai.getAppId());
                ViewClickListener.this.update(downloader);
            }

            @Override
            public void onDownloadComplete(final AppItem ai) {
                Downloader downloader = DownloadManager.getInstance().getDownload(ai.getAppId());
                ViewClickListener.this.update(downloader);
            }

            @Override
            public void onSuccess(final AppItem ai) {
                notifyDataSetChanged();
            }

            @Override
            public void onError(AslpError aslpError) {
                notifyDataSetChanged();
            }
        };

        @Override
        public void onClick(View v) {
            // Resource types other than empty, package or h5plus are never downloaded: h5url and
            // weex are recorded locally, and any other such type does nothing.
            if (!TextUtils.isEmpty(appItem.getResourceType())
                    && !appItem.getResourceType().equals("package")
                    && !appItem.getResourceType().equals("h5plus")) {
                if (appItem.getResourceType().equals("h5url")
                        || appItem.getResourceType().equals("weex")) {

                    // A new h5url or weex app is marked installed and passed to installApp; a
                    // known one has its stored record overwritten from this item, null text fields
                    // stored as empty strings, and then saved.
                    if (!LocalAppManager.getInstance().containsApp(appItem)) {
                        appItem.setInstalled(true);
                        AwsClient.installApp(appItem, installAppCallback);
                        notifyDataSetChanged();
                    } else {
                        LocalAppManager.getInstance().getAppById(appItem.getAppId()).setInstalled(true);
                        LocalAppManager.getInstance().getAppById(appItem.getAppId())
                                .setVersion(appItem.getVersion() == null ? "" : appItem.getVersion());
                        LocalAppManager.getInstance().getAppById(appItem.getAppId())
                                .setName(appItem.getName() == null ? "" : appItem.getName());
                        LocalAppManager.getInstance().getAppById(appItem.getAppId())
                                .setIconUrl(appItem.getIconUrl() == null ? "" : appItem.getIconUrl());
                        LocalAppManager.getInstance().getAppById(appItem.getAppId())
                                .setDownloadUrl(
                                        appItem.getDownloadUrl() == null ? "" : appItem.getDownloadUrl());
                        LocalAppManager.getInstance().getAppById(appItem.getAppId()).setSso(appItem.isSso());
                        LocalAppManager.getInstance().getAppById(appItem.getAppId()).setCascadeRemove(appItem.isCascadeRemove());
                        LocalAppManager.getInstance().getAppById(appItem.getAppId()).setAutoDistribute(appItem.isAutoDistribute());
                        LocalAppManager.getInstance().saveLocalAppPages();

                        // The version info PortalEnv keeps for this app id is dropped after the
                        // record is updated.
                        PortalEnv.getInstance().removeVerInfo(appItem.getAppId());

                        notifyDataSetChanged();
                    }
                }

            } else if (appItem.isHtml5()) {
                // HTML5 apps are installed without progress display; only success or error refresh
                // the list.
                AwsClient.installApp(appItem, new AwsClient.InstallAppCallback() {
                    @Override
                    public void onDownloadingProgress(final AppItem ai, final int progress) {
                    }

                    @Override
                    public void onDownloadPaused(final AppItem ai, final int progress) {
                    }

                    @Override
                    public void onDownloadFailed(final AppItem ai, final int progress) {
                    }

                    @Override
                    public void onDownloadCanceled(final AppItem ai) {
                    }

                    @Override
                    public void onDownloadComplete(final AppItem ai) {
                    }

                    @Override
                    public void onSuccess(final AppItem ai) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(AslpError aslpError) {
                        notifyDataSetChanged();
                    }
                });
            } else {
                //此处判断，防止h5插件类型应用点击触发本地进入判断
                if (TextUtils.isEmpty(appItem.getResourceType()) || appItem.getResourceType()
                        .equals("package")) {
                    // A package already installed at the listed version is only added to the local
                    // list and not downloaded again.
                    String appId = null;
                    if (appItem.getRealAppId() != null) {
                        appId = appItem.getRealAppId();
                    } else {
                        appId = appItem.getAppId();
                    }
                    if (PackageUtil.appInstalled(MyApplication.getInstance(), appItem)
                            && PackageUtil.getAppVersion(MyApplication.getInstance(), appId)
                            .equals(appItem.getVersion())) {
                        LocalAppManager.getInstance().addAppItem(appItem);
                        notifyDataSetChanged();
                        return;
                    }
                }
                appItem.setState(2);

                //不管下载状态，一旦用户点击了下载按钮，都会根据下载状态再次下载
                //如果网络不对，弹框提示用户是否继续下载
                if (AwsClient.getApkDownloadAppState(appItem) == -2) {
                    //弹出一个菜单，如果用户选择继续下载，就会重新进行一次下载
                    if (mContext instanceof Activity) {
                        // The network dialog needs an Activity, so with another Context a tap in
                        // state -2 does nothing; continuing reinstalls and re-tags the row with
                        // this listener.
                        DialogUtil.showNetDialog((Activity) mContext,
                                new DialogCallBack() {
                                    @Override
                                    public void onContinueButton() {
                                        AwsClient.installApp(appItem, installAppCallback);
                                        view.setTag(R.id.download_observer, ViewClickListener.this);
                                    }

                                    @Override
                                    public void onCancelButton() {
                                    }
                                });
                    }
                } else if (AwsClient.getApkDownloadAppState(appItem) != -1) {
                    // State -1 does nothing. State 0 pauses and state 1 resumes, each disabling
                    // the row and making the button unclickable while the request is sent; state 2
                    // opens a local H5 app or installs the package.
                    if (AwsClient.getApkDownloadAppState(appItem) == 0) {
                        view.setEnabled(false);
                        viewHolder.btnInstall.setClickable(false);
                        viewHolder.btnInstall.setText(R.string.do_pause);
                        viewHolder.btnInstall.setProgressBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.down_gray));
                        appItem.setState(3);
                        AwsClient.pauseDownloadingApp(appItem, installAppCallback);
                    } else if (AwsClient.getApkDownloadAppState(appItem) == 1) {
                        //恢复下载操作
                        view.setEnabled(false);
                        viewHolder.btnInstall.setText(R.string.do_start);
                        viewHolder.btnInstall.setClickable(false);
                        appItem.setState(2);
                        AwsClient.resumeDownloadApp(appItem, installAppCallback);
                    } else if (AwsClient.getApkDownloadAppState(appItem) == 2) {
                        //启动或安装应用
                        if (appItem.getResourceType() != null && !appItem.getResourceType().equals("package")) {
                            //本地H5
                            appItem.setState(4);
                            // The web app is started with the stored H5 path for this app id.
                            Intent intent = new Intent(mContext, WebappActivity.class);
                            intent.putExtra("appBasePath",
                                    H5PlusAppHelper.getAppPath(mContext, appItem.getAppId()));
                            view.getContext().startActivity(intent);
                        } else {
                            AwsClient.installApp(appItem, installAppCallback);
                            appItem.setState(4);
                        }
                    }
                }
            }
        }
    }

    /**
     * A callback whose every event is ignored.
     */
    public class InstallResult extends AwsClient.InstallAppCallback {

        @Override
        public void onDownloadingProgress(AppItem appItem, int progress) {

        }

        @Override
        public void onDownloadPaused(AppItem appItem, int progress) {

        }

        @Override
        public void onDownloadFailed(AppItem appItem, int progress) {

        }

        @Override
        public void onDownloadCanceled(AppItem appItem) {

        }

        @Override
        public void onDownloadComplete(AppItem appItem) {

        }

        @Override
        public void onSuccess(AppItem appItem) {

        }

        @Override
        public void onError(AslpError aslpError) {

        }

    }

    /**
     * Presets or clears expansion for a position; it takes effect on that row's next bind.
     */
    public void setPositionExpaned(int position, boolean expaned) {
        this.expaned.put(position, expaned);
    }

    public boolean isItemExpand(int position) {
        return this.expaned.get(position, false);
    }

    /**
     * Detaches each stored listener's callback from its downloader when that download still
     * exists; the map entries themselves are not removed.
     */
    public void destroy() {
        Iterator<String> it = listenerMap.keySet().iterator();
        DownloadManager downloadManager = DownloadManager.getInstance();
        while (it.hasNext()) {
            String key = it.next();
            ViewClickListener listener = listenerMap.get(key);
            Downloader downloader = downloadManager.getDownload(key);
            if(downloader!=null){
                downloader.deleteObserver(listener.installAppCallback);
            }
        }
    }
}

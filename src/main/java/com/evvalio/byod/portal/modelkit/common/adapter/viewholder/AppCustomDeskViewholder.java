/*
 * Binds one AppItem to a cell of the app customization grid. In edit mode, cells in the common
 * section get a delete badge and a tap calls the adapter's editDeleteCommonItem; other cells get a
 * delete or add badge and a tap calls editDeleteCommonItem or editAddCommonItem. Outside edit
 * mode, the cell shows an update or download badge and a tap goes to AppCustomActivity.onAppClick.
 * bindData then sets the message badge, tablet sizing, icon, label and download progress for every
 * cell. It keeps one DownloadObserver per appId in the adapter's static observerHashMap, so a
 * recycled cell takes over an existing download's updates.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.AppCustomRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.util.PixelUtil;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modelkit.work.AppCustomActivity;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.flyco.roundview.RoundTextView;
import com.flyco.tablayout.utils.UnreadMsgUtils;

public class AppCustomDeskViewholder extends RecyclerView.ViewHolder {
    FrameLayout applay;
    ImageView icon, iconDelete, iconAdd, iconUpdate, iconDown;
    ProgressBar progressBar;
    TextView label;
    RoundTextView redLay;
    private Context context;
    AppCustomRecylerAdapter adapter;

    /**
     * Finds every child view once so that each bindData call reuses them. Calls into the activity
     * are guarded with instanceof AppCustomActivity, so those clicks do nothing when the holder
     * lives in another host.
     */
    public AppCustomDeskViewholder(View itemView, Context context, AppCustomRecylerAdapter adapter) {
        super(itemView);
        applay = (FrameLayout) itemView.findViewById(R.id.app_lay);
        icon = (ImageView) itemView.findViewById(R.id.imgApp);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressDownloading);
        label = (TextView) itemView.findViewById(R.id.lblAppName);
        iconDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
        iconAdd = (ImageView) itemView.findViewById(R.id.imgAdd);
        iconUpdate = (ImageView) itemView.findViewById(R.id.imgUpdate);
        iconDown = (ImageView) itemView.findViewById(R.id.imgDown);
        redLay = (RoundTextView) itemView.findViewById(R.id.rtv_msg_tip);
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * pos is the adapter position and only matters in edit mode, where it decides whether the cell
     * falls in the common section.
     */
    public void bindData(final AppItem item, int pos) {
        // The view is recycled, so all four badges are hidden first and each branch below turns on
        // only the ones it needs.
        iconDelete.setVisibility(View.GONE);
        iconAdd.setVisibility(View.GONE);
        iconUpdate.setVisibility(View.GONE);
        iconDown.setVisibility(View.GONE);
        if (adapter.isEdit()) {
            boolean isCommon;
            // Positions 0 through editItems.size() count as common. For example, with 3 edit
            // items, pos 3 gives 2 <= 2 (common) and pos 4 gives 3 > 2 (not common).
            if ((pos - 1) <= adapter.getEditItems().size() - 1) {
                isCommon = true;
            } else {
                isCommon = false;
            }
            if (isCommon) {
                if (adapter.isEdit()) {
                    // In the common section, both the delete badge and a tap on the whole cell
                    // remove the item from the common list.
                    iconDelete.setVisibility(View.VISIBLE);
                    iconDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (context instanceof AppCustomActivity) {
                                adapter.editDeleteCommonItem(item);
                            }
                        }
                    });
                    applay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (context instanceof AppCustomActivity) {
                                adapter.editDeleteCommonItem(item);
                            }
                        }
                    });
                } else {
                    applay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (context instanceof AppCustomActivity) {
                                ((AppCustomActivity) context).onAppClick(item);
                            }
                        }
                    });
                }
            } else {
                // Below the common section, the badge reflects membership in editItems: items
                // already added get delete and a tap removes them; others get add and a tap adds
                // them.
                if (adapter.getEditItems().contains(item)) {
                    if (adapter.isEdit()) {
                        iconAdd.setVisibility(View.GONE);
                        iconDelete.setVisibility(View.VISIBLE);
                        applay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (context instanceof AppCustomActivity) {
                                    adapter.editDeleteCommonItem(item);
                                }
                            }
                        });

                    } else {
                        applay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (context instanceof AppCustomActivity) {
                                    ((AppCustomActivity) context).onAppClick(item);
                                }
                            }
                        });
                    }

                } else {
                    if (adapter.isEdit()) {
                        iconAdd.setVisibility(View.VISIBLE);
                        iconDelete.setVisibility(View.GONE);
                        applay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                adapter.editAddCommonItem(item);
                            }
                        });
                    } else {
                        applay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (context instanceof AppCustomActivity) {
                                    ((AppCustomActivity) context).onAppClick(item);
                                }
                            }
                        });
                    }
                }
            }
        } else {
            // The delete badge loses its listener and stays INVISIBLE, so it keeps its layout
            // space without responding.
            iconDelete.setOnClickListener(null);
            iconDelete.setVisibility(View.INVISIBLE);
            //修改更新的角标
            if (TextUtils.isEmpty(item.getResourceType()) || item.getResourceType().equals("package") || item.getResourceType().equals("h5plus")) {
                // This branch covers an empty type, "package" or "h5plus", and only items that are
                // not HTML5. Such an item shows a download badge when it is not installed, and may
                // show an update badge when it is.
                if (!item.isHtml5()) {
                    if (PackageUtil.appInstalled(MyApplication.getInstance(), item)) {
                        AppItem newItem = PortalEnv.getInstance().getNewVerInfo(item.getAppId());
                        AppItem localItem = LocalAppManager.getInstance().getAppById(item.getAppId());
                        // The installed version is looked up under realAppId when set, otherwise
                        // under appId.
                        String s = null;
                        if (!TextUtils.isEmpty(item.getRealAppId())) {
                            s = item.getRealAppId();
                        } else {
                            s = item.getAppId();
                        }
                        // For a "package" item whose installed version already equals the server
                        // version, no badge is shown. In every other case the badge appears only
                        // when the server version and the local record's version differ. Example:
                        // server 2.0, installed 1.0, local record 1.0 shows the badge; installed
                        // 2.0 hides it.
                        if (TextUtils.isEmpty(item.getResourceType()) || !item.getResourceType().equals("package") || newItem == null || !newItem.getVersion().equals(PackageUtil.getAppVersion(MyApplication.getInstance(), s))) {
                            if (newItem != null && localItem != null && !newItem.getVersion().equals(localItem.getVersion())) {// 不相同 不是最新版本
                                iconUpdate.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        iconDown.setVisibility(View.VISIBLE);
                    }
                }
            } else if (item.getResourceType().equals("h5url")) {
                AppItem newItem = PortalEnv.getInstance().getNewVerInfo(item.getAppId());
                if (newItem != null && !newItem.getVersion().equals(item.getVersion())) {
                    iconUpdate.setVisibility(View.VISIBLE);
                }
            } else if (item.getResourceType().equals("weex")) {
                AppItem newItem = PortalEnv.getInstance().getNewVerInfo(item.getAppId());
                if (newItem != null && !newItem.getVersion().equals(item.getVersion())) {
                    iconUpdate.setVisibility(View.VISIBLE);
                }

            }
            applay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 启动
                    if (context instanceof AppCustomActivity) {
                        ((AppCustomActivity) context).onAppClick(item);
                    }
                }
            });
        }

        // The download is looked up by appId up front so the progress section below can use it.
        Downloader downloader = DownloadManager.getInstance().getDownload(item.getAppId());//下载中先判断appId
        // Only the process center app gets the message badge, and its count comes from the
        // workbench app's messages.
        if (!TextUtils.isEmpty(item.getAppId()) && item.getAppId().equals("com.evvalio.apps.processcenter.android")) {
            redLay.setVisibility(View.VISIBLE);
            int unProgress = MessageDao.getInstance(context).listMessageCountByAppId("com.evvalio.apps.workbench", 2);//待审核
            // A count of 0 hides the badge, 1 to 99 is shown as is, and anything larger is capped;
            // for example, 150 shows as 99.
            if (unProgress == 0) {
                redLay.setVisibility(View.GONE);
            } else if (unProgress <= 99) {
                UnreadMsgUtils.show(redLay, unProgress);
            } else {
                UnreadMsgUtils.show(redLay, 99);
            }
        } else {
            redLay.setVisibility(View.GONE);
        }
        // On tablets the icon becomes 60×55 dp converted to pixels, and the label is set to 14 sp,
        // the unit TextView.setTextSize(float) uses.
        if (PortalEnv.getInstance().getDevice().isTable()) {
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.height = PixelUtil.dip2px(context, 55);
            params.width = PixelUtil.dip2px(context, 60);
            icon.setLayoutParams(params);
            label.setTextSize(14);
        }

        // When the icon URL carries a sid query value, every match of that value is replaced with
        // the current session sid before loading. replaceAll treats the old value as a regex.
        // Example: "...?sid=abc" with current sid "xyz" loads "...?sid=xyz".
        Uri url = Uri.parse(item.getIconUrl());
        String sid = url.getQueryParameter("sid");
        if (sid == null) {
            PortalImageLoader.getInstance().displayImage(context, item.getIconUrl(), this.icon);
        } else {
            PortalImageLoader.getInstance().displayImage(context, item.getIconUrl().replaceAll(sid, PortalEnv.getInstance().getSid()), icon);
        }
        label.setTag("text");
        label.setText(item.getName());
        // The progress bar is hidden by default; only an active or paused download below makes it
        // visible.
        progressBar.setVisibility(View.INVISIBLE);
        // A download for this appId in any state other than 2 shows the bar and the downloading
        // label.
        if (downloader != null && downloader.getState() != 2) { // 判断是否在下载
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            // An existing observer for this appId is pointed at this cell's views instead of
            // adding a second one, so each downloader keeps a single observer from this adapter.
            AppCustomRecylerAdapter.DownloadObserver oldObserver = AppCustomRecylerAdapter.observerHashMap.get(item.getAppId());
            if (oldObserver != null) {
                oldObserver.setView(label, progressBar);
            } else {
                AppCustomRecylerAdapter.DownloadObserver observer = adapter.new DownloadObserver(downloader, item, label, progressBar);
                AppCustomRecylerAdapter.observerHashMap.put(item.getAppId(), observer);
                downloader.addObserver(observer);
            }
            progressBar.setProgress((int) downloader.getProgress());
            label.setText(R.string.portal_app_downing);
        }
        // A paused item takes its percentage from the live downloader if one exists. Otherwise it
        // reads the JSON saved under its appId in the "downLoadInfo" preferences.
        if (item.isDownloadPause()) { // 下载暂停
            label.setText(R.string.portal_app_contain);
            if (downloader != null) {
                progressBar.setProgress((int) downloader.getProgress());
            } else { // 首次进入获取暂停下载数据
                SharedPreferences sp = context.getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);
                String saveState = sp.getString(item.getAppId(), null);
                if (saveState != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(saveState);
                        long downloadSize = jsonObject.getLong("downloadSize");
                        int total = jsonObject.getIntValue("total");
                        // Percent is downloadSize/total × 100, truncated; 512 of 2048 gives 25. A
                        // malformed saved entry is skipped by the empty catch.
                        progressBar.setProgress((int) (((float) downloadSize / (float) total) * 100));
                    } catch (JSONException e) {
                    }
                }
            }
        }
        // When the work tab preference is "2", long press is disabled; otherwise it switches the
        // adapter into edit mode.
        if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
            applay.setOnLongClickListener(null);
        } else {
            applay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    adapter.openEdit();
                    return true;
                }
            });
        }


    }

    /**
     * Recommended apps are not editable; every other item is.
     */
    public boolean isEditable(AppItem item) {
        return !LocalAppManager.getInstance().isRecommendApp(item);
    }
}

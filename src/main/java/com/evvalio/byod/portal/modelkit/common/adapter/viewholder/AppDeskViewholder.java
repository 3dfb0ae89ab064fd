/*
 * Binds one AppItem to a cell of the desktop app grid. In edit mode, non-recommended apps get a
 * delete badge wired to adapter.deleteItem. Taps and long presses are posted to the default
 * EventBus as MessageStringEvents carrying the item or this holder. bindData also shows the
 * pending-message count for the process center app, applies tablet sizing, and loads the icon with
 * the current session sid. It shows download progress too, keeping one DownloadObserver per appId
 * in AppRecylerAdapter's static observerHashMap.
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
import com.evvalio.byod.portal.modelkit.common.adapter.AppRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.util.PixelUtil;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.flyco.roundview.RoundTextView;
import com.flyco.tablayout.utils.UnreadMsgUtils;

import org.greenrobot.eventbus.EventBus;

public class AppDeskViewholder extends RecyclerView.ViewHolder {
    FrameLayout applay;
    ImageView icon, iconDelete;
    ProgressBar progressBar;
    TextView label;
    RoundTextView redLay;

    private Context context;
    AppRecylerAdapter adapter;

    /**
     * Finds the child views once; bindData then fills them for each item the recycled view shows.
     */
    public AppDeskViewholder(View itemView, Context context, AppRecylerAdapter adapter) {
        super(itemView);
        applay = (FrameLayout) itemView.findViewById(R.id.app_lay);
        icon = (ImageView) itemView.findViewById(R.id.imgApp);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressDownloading);
        label = (TextView) itemView.findViewById(R.id.lblAppName);
        iconDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
        redLay = (RoundTextView) itemView.findViewById(R.id.rtv_msg_tip);
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * 第一次拼装数据，刷新数据
     */
    public void bindData(final AppItem item) {
        // Only non-recommended items in edit mode get a working delete badge. Other cases clear
        // the listener and keep the badge INVISIBLE so the layout does not shift.
        if (adapter.isEdit() && isEditable(item)) {
            iconDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.deleteItem(item);
                }
            });
            iconDelete.setVisibility(View.VISIBLE);
        } else {
            iconDelete.setOnClickListener(null);
            iconDelete.setVisibility(View.INVISIBLE);
        }

        // The download is looked up by appId before the badge and progress steps that use it.
        Downloader downloader = DownloadManager.getInstance().getDownload(item.getAppId());//下载中先判断appId
        if (!TextUtils.isEmpty(item.getAppId()) && item.getAppId().equals("com.evvalio.apps.processcenter.android")) {
            redLay.setVisibility(View.VISIBLE);
            int unProgress = MessageDao.getInstance(context).listMessageCountByAppId("com.evvalio.apps.workbench", 2);//待审核
            // Zero hides the badge and counts above 99 show as 99; for example, 250 displays 99.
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
        // Tablets get a 60×55 dp icon and a 14 sp label.
        if (PortalEnv.getInstance().getDevice().isTable()) {
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.height = PixelUtil.dip2px(context, 55);
            params.width = PixelUtil.dip2px(context, 60);
            icon.setLayoutParams(params);
            label.setTextSize(14);
        }

        // If the icon URL has a sid query value, every regex match of that value is swapped for
        // PortalEnv's current sid before the image loads.
        Uri url = Uri.parse(item.getIconUrl());
        String sid = url.getQueryParameter("sid");
        if (sid == null) {
            PortalImageLoader.getInstance().displayImage(context, item.getIconUrl(), this.icon);
        } else {
            PortalImageLoader.getInstance().displayImage(context, item.getIconUrl().replaceAll(sid, PortalEnv.getInstance().getSid()), icon);
        }
        label.setTag("text");
        label.setText(item.getName());
        // The bar starts hidden and is shown only for an active or paused download.
        progressBar.setVisibility(View.INVISIBLE);
        if (downloader != null && downloader.getState() != 2) { // 判断是否在下载
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            // Reusing the stored observer and rebinding it to this cell's views keeps a single
            // observer per appId registered with the downloader.
            AppRecylerAdapter.DownloadObserver oldObserver = AppRecylerAdapter.observerHashMap.get(item.getAppId());
            if (oldObserver != null) {
                oldObserver.setView(label, progressBar);
            } else {
                AppRecylerAdapter.DownloadObserver observer = adapter.new DownloadObserver(downloader, item, label, progressBar);
                AppRecylerAdapter.observerHashMap.put(item.getAppId(), observer);
                downloader.addObserver(observer);
            }
            progressBar.setProgress((int) downloader.getProgress());
            label.setText(R.string.portal_app_downing);
        }
        // Paused items show the paused label. Progress comes from the live downloader, or else
        // from the JSON saved under the appId in the "downLoadInfo" preferences.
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
                        // Percent is downloadSize/total × 100, truncated; 300 of 1200 gives 25. An
                        // unparsable entry is skipped.
                        progressBar.setProgress((int) (((float) downloadSize / (float) total) * 100));
                    } catch (JSONException e) {
                    }
                }
            }
        }

        // Taps are not handled here. They post a "AppFragmenSHORTClick" event with the item for an
        // EventBus subscriber to act on.
        applay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageStringEvent messageStringEvent = new MessageStringEvent("AppFragmenSHORTClick");
                messageStringEvent.setAction("com.evvalio.byod.portal.app.fragment.click.action");
                messageStringEvent.setEventObject(item);
                EventBus.getDefault().post(messageStringEvent);

            }
        });
        // With work tab preference "2" long press is disabled. Otherwise it opens edit mode and
        // posts a "AppFragmenLongClick" event that carries this holder, not the item.
        if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
            applay.setOnLongClickListener(null);
        } else {
            applay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    adapter.openEdit();
                    MessageStringEvent messageStringEvent = new MessageStringEvent("AppFragmenLongClick");
                    messageStringEvent.setAction("com.evvalio.byod.portal.app.fragment.click.action");
                    messageStringEvent.setEventObject(AppDeskViewholder.this);
                    EventBus.getDefault().post(messageStringEvent);
                    return true;
                }
            });
        }


    }

    /**
     * Recommended apps cannot be deleted; bindData uses this to decide whether to show the delete
     * badge.
     */
    public boolean isEditable(AppItem item) {
        return !LocalAppManager.getInstance().isRecommendApp(item);
    }
}

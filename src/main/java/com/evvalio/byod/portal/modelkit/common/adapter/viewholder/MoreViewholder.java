/*
 * Binds a fixed "more" tile among AppItem rows. Its icon gains a dot when the stored latest app
 * publish time is later than the time the list was last read. It hides the delete icon, message
 * badge and progress bar, and shows the action_settings label. The AppItem is never drawn. It only
 * rides along with the click event posted on the default EventBus, so whatever subscribes to that
 * action decides what a tap does. Long-press handling depends on the stored worktab setting.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.flyco.roundview.RoundTextView;

import org.greenrobot.eventbus.EventBus;

public class MoreViewholder extends RecyclerView.ViewHolder {
    FrameLayout applay;
    ImageView icon;
    ProgressBar progressBar;
    TextView label;
    ImageView iconDelete;

    RoundTextView redLay;

    private Context context;
    AppRecylerAdapter adapter;

    public MoreViewholder(View itemView, Context context, AppRecylerAdapter adapter) {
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
     * Returns false only for an item that LocalAppManager reports as a recommended app, and true
     * for any other item.
     */
    public boolean isEditable(AppItem item) {
        if (LocalAppManager.getInstance().isRecommendApp(item)) {
            return false;
        }
        return true;
    }

    public void bindData(final AppItem item) {
        // These views are reset on every bind, because a reused holder may still show the delete
        // icon or badge from an earlier item.
        iconDelete.setVisibility(View.INVISIBLE);
        redLay.setVisibility(View.GONE);

        // On a tablet the icon becomes 60 dp wide by 55 dp high, converted to pixels by PixelUtil.
        // The label becomes 14 sp, the unit that TextView.setTextSize(float) uses. On phones the
        // layout's sizes are kept.
        if (PortalEnv.getInstance().getDevice().isTable()) {
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.height = PixelUtil.dip2px(context, 55);
            params.width = PixelUtil.dip2px(context, 60);
            icon.setLayoutParams(params);
            label.setTextSize(14);
        }


        // Both times are read from preferences on every bind and compared as plain longs. For
        // example, a read time of 1000 and a latest time of 2000 shows app_more_dot. Equal values,
        // or a read time later than the latest time, show app_more.
        long readtime = PreferenceHelper.getLatestReadApplist(MyApplication.getInstance());
        long latesttime = PreferenceHelper.getLatestAppPublishTime(MyApplication.getInstance());


        // show a dot when apps were published after the list was last read
        if (readtime < latesttime) {
            icon.setImageResource(R.drawable.app_more_dot);
        } else {
            icon.setImageResource(R.drawable.app_more);
        }


        label.setTag("text");
        label.setText(R.string.action_settings);

        progressBar.setVisibility(View.INVISIBLE);

        // The listener is replaced on each bind, so the posted event carries the item from the
        // latest bind.
        applay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageStringEvent event = new MessageStringEvent("AppFragmenMoreClick");
                event.setAction("com.evvalio.byod.portal.app.fragment.click.action");
                event.setEventObject(item);
                EventBus.getDefault().post(event);
            }
        });

        // A stored worktab value of "2" removes the long-click listener. Any other value installs
        // a listener that swallows the press and does nothing else.
        if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
            applay.setOnLongClickListener(null);
        } else {
            // consume the long click so no edit mode is entered
            applay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }


}

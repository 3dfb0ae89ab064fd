/*
 * Binds one Delegate to a card row: its start and end time texts, the user held by PortalEnv as
 * the delegator, the delegate's name, and an enabled or expired label. The label is chosen by
 * comparing the end time with the clock. Tapping the card opens EntrustDetailActivity for a result
 * with the Delegate as the "tran" extra, and a long press asks the hosting EntrustListActivity to
 * show its menu for that Delegate. A null Delegate hides the card and shows the bottom layout
 * instead.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.EntrustAdapter;
import com.evvalio.byod.portal.modelkit.setting.EntrustDetailActivity;
import com.evvalio.byod.portal.modelkit.setting.EntrustListActivity;
import com.evvalio.byod.portal.modellib.model.Delegate;
import com.evvalio.byod.portal.util.PortalEnv;

public class EntrustViewHolder extends CommonHolder<Delegate> {

    /**
     * These lookups are field initializers, which Java runs after the superclass constructor
     * returns, so itemView is already set when they run.
     */
    CardView entrustLay = (CardView) itemView.findViewById(R.id.entrust_card);
    TextView entrustStartDate = (TextView) itemView.findViewById(R.id.entrust_start_time);
    TextView entrustEndDate = (TextView) itemView.findViewById(R.id.entrust_end_time);
    TextView entrustByPerson = (TextView) itemView.findViewById(R.id.entrust_by);
    TextView entrusttoPerson = (TextView) itemView.findViewById(R.id.entrust_to);
    TextView entrustEnable = (TextView) itemView.findViewById(R.id.entrust_enable);

    LinearLayout bottomLay = (LinearLayout) itemView.findViewById(R.id.bottom_lay);

    private Context mContext;
    EntrustAdapter adapter;

    /**
     * The context must be an EntrustListActivity, because both card listeners cast it to that type
     * to start the detail screen and to show the menu.
     */
    public EntrustViewHolder(Context context, ViewGroup root, EntrustAdapter adapter) {
        super(context, root, R.layout.adapter_entrust);
        this.mContext = context;
        this.adapter = adapter;
    }

    @Override
    public void bindData(final Delegate model) {
        if (model != null) {
            entrustLay.setVisibility(View.VISIBLE);
            bottomLay.setVisibility(View.GONE);

            entrustStartDate.setText(model.getBeginTimeAlias());
            entrustEndDate.setText(model.getEndTimeAlias());

            // The delegator text does not come from the Delegate; it is the user name held by
            // PortalEnv.
            entrustByPerson.setText(PortalEnv.getInstance().getUser().getUserName());
            entrusttoPerson.setText(model.getDelegateUserName());
            // The comparison is strict. An end time one hour ahead shows the enabled string in
            // text_black_gray, while an end time equal to now or earlier shows the unenable string
            // in dif_color.
            if (model.getEndTime() > System.currentTimeMillis()) {
                entrustEnable.setTextColor(mContext.getResources().getColor(R.color.text_black_gray));
                entrustEnable.setText(mContext.getResources().getString(R.string.entrust_enable));
            } else {
                entrustEnable.setTextColor(mContext.getResources().getColor(R.color.dif_color));
                entrustEnable.setText(mContext.getResources().getString(R.string.entrust_unenable));
            }
            entrustLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, EntrustDetailActivity.class);
                    // The Delegate object itself is the extra, so its type must be one an Intent
                    // can carry, such as Serializable or Parcelable.
                    intent.putExtra("tran", model);
                    // request code for the entrust detail screen
                    ((EntrustListActivity) mContext).startActivityForResult(intent, 1005);
                }
            });

            entrustLay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((EntrustListActivity) mContext).showMenuItem(model);
                    // Returns true, so the long press is consumed and no click follows.
                    return true;
                }
            });
        }else{
            entrustLay.setVisibility(View.GONE);
            bottomLay.setVisibility(View.VISIBLE);
            // A holder bound to a Delegate earlier still has listeners that capture that Delegate,
            // so they are removed here.
            entrustLay.setOnClickListener(null);
            entrustLay.setOnLongClickListener(null);
        }

    }
}

/*
 * Binds one Org as a selectable row: its name, plus a check image shown only when the stored
 * domain equals the Org's URL. Tapping the row of a different Org posts a "MulOrgClick" ClickEvent
 * carrying that Org on the default EventBus, and whatever subscribes performs the switch. A null
 * Org turns the row into the mul_top_lay header instead.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.MulOrgAdapter;
import com.evvalio.byod.portal.modellib.eventbus.event.ClickEvent;
import com.evvalio.byod.portal.modellib.model.Org;
import com.evvalio.byod.portal.util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

public class MulOrgViewHolder extends CommonHolder<Org> {

    /**
     * These lookups are field initializers, which run after the superclass constructor returns, so
     * itemView is already set when they run.
     */
    RelativeLayout mulLay = (RelativeLayout) itemView.findViewById(R.id.rl_mulorg);
    TextView nameText = (TextView) itemView.findViewById(R.id.tv_mulorg);
    ImageView enableView = (ImageView) itemView.findViewById(R.id.iv_mulorg);

    LinearLayout mulTopLay = (LinearLayout) itemView.findViewById(R.id.mul_top_lay);

    private Context mContext;
    MulOrgAdapter adapter;

    public MulOrgViewHolder(Context context, ViewGroup root, MulOrgAdapter adapter) {
        super(context, root, R.layout.item_mutipleorg);
        this.mContext = context;
        this.adapter = adapter;
    }

    @Override
    public void bindData(final Org model) {
        if (model != null) {
            mulTopLay.setVisibility(View.GONE);
            mulLay.setVisibility(View.VISIBLE);
            if (PreferenceHelper.getDomain(mContext).equals(model.getUrl())) {
                enableView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the image's space in the row, unlike GONE.
                enableView.setVisibility(View.INVISIBLE);
            }
            nameText.setText(model.getName());
            mulLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // only switch when a different organization is chosen
                    if (!model.getUrl().equals(PreferenceHelper.getDomain(mContext))) {
                        ClickEvent event = new ClickEvent("MulOrgClick");
                        event.setAction("MulOrgClick");
                        event.setEventObject(model);
                        EventBus.getDefault().post(event);
                    }
                }
            });
        } else {
            mulLay.setVisibility(View.GONE);
            mulTopLay.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Binds one public-service entry to a list row: its name, description and round-framed logo, and a
 * click on the row opens the public service's detail screen. The constructor inflates the row
 * layout and looks up its views once, and each call to bindData fills them and rebinds the click
 * for that entry.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.ServiceAdapter;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.message.PublicServiceInfoActivity;
import com.evvalio.byod.portal.modellib.model.PSModel;
import com.evvalio.byod.portal.util.StringUtil;

import io.rong.imlib.model.Conversation;

public class ServiceViewHolder extends CommonHolder<PSModel> {

    RelativeLayout serviceLay;
    TextView mName;
    ImageView mImageView;
    TextView mInfo;

    private Context mContext;
    ServiceAdapter adapter;

    public ServiceViewHolder(Context context, ViewGroup parent,ServiceAdapter adapter) {
        super(context, parent, R.layout.item_service);
        serviceLay = (RelativeLayout) itemView.findViewById(R.id.service_rel);
        mName = (TextView) itemView.findViewById(R.id.group_adaper_name);
        mImageView = (ImageView) itemView.findViewById(R.id.group_adapter_img);
        mInfo = (TextView) itemView.findViewById(R.id.group_info);
        mContext = context;
        this.adapter = adapter;
    }
    @Override
    public void bindData(PSModel model) {
        mName.setText(model.getName());
        // An empty description clears the text, so a reused row does not keep the text of an
        // earlier entry.
        if(!TextUtils.isEmpty(model.getDescription())){
            mInfo.setText(model.getDescription());
        }else{
            mInfo.setText("");
        }

        if (!TextUtils.isEmpty(model.getAppLogo())) {
            OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, StringUtil.imageUrlFormat(model.getAppMobileLogo()), mImageView);
        } else {
            // Without a logo, the placeholder replaces any image left from earlier binding.
            mImageView.setImageResource(R.drawable.ic_corner_group);
        }
        // The listener is replaced on every bind, so a click always uses the entry bound last.
        serviceLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PublicServiceInfoActivity.class);
                // The conversation type, the service id, the name and the mobile logo are passed
                // as extras under these keys.
                intent.putExtra("type", Conversation.ConversationType.APP_PUBLIC_SERVICE.getName());
                intent.putExtra("targetId",model.getPublicServiceId());
                intent.putExtra("nameStr",model.getName());
                intent.putExtra("photo", model.getAppMobileLogo());
                mContext.startActivity(intent);
            }
        });
    }

}

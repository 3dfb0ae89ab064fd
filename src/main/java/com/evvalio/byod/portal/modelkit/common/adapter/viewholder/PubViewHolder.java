/*
 * Binds one PSModel to a service row showing its name, description and logo. Tapping the row
 * starts a conversation with that public service through AwsClient.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.PSListRecAdapter;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.PSModel;
import com.evvalio.byod.portal.util.StringUtil;

public class PubViewHolder extends CommonHolder<PSModel> {

    RelativeLayout serviceLay = (RelativeLayout) itemView.findViewById(R.id.service_rel);
    TextView mName = (TextView) itemView.findViewById(R.id.group_adaper_name);
    ImageView mImageView = (ImageView) itemView.findViewById(R.id.group_adapter_img);
    TextView mInfo = (TextView) itemView.findViewById(R.id.group_info);

    private Context mContext;
    PSListRecAdapter adapter;

    public PubViewHolder(Context context, ViewGroup root, PSListRecAdapter adapter) {
        super(context, root, R.layout.item_service);
        this.mContext = context;
        this.adapter = adapter;
    }

    @Override
    public void bindData(final PSModel model) {
        mName.setText(model.getName());
        // TextUtils.isEmpty treats null as empty, so a missing description is written as an empty
        // string and a reused row never keeps an earlier description.
        if (!TextUtils.isEmpty(model.getDescription())) {
            mInfo.setText(model.getDescription());
        } else {
            mInfo.setText("");
        }

        // When getAppLogo is non-empty, the mobile logo URL is passed through
        // StringUtil.imageUrlFormat and loaded with a round frame. Otherwise the ic_corner_group
        // drawable is shown.
        if (!TextUtils.isEmpty(model.getAppLogo())) {
            OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, StringUtil.imageUrlFormat(model.getAppMobileLogo()), mImageView);
        } else {
            mImageView.setImageResource(R.drawable.ic_corner_group);
        }

        serviceLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The conversation is keyed by the public service id, titled with the model's name
                // and typed as RONG_APP_PUBLIC_SERVICE.
                AwsClient.startAwsConversation(mContext, model.getPublicServiceId(), model.getName(), AwsConversationType.RONG_APP_PUBLIC_SERVICE);
            }
        });
    }
}

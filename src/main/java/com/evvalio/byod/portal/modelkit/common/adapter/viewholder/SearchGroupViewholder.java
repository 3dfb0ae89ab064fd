/*
 * Binds one RongConversion to a row showing its portrait, title, sent time and the fixed
 * portal_conversion_his text. The portrait is the conversation's own URL when one is present.
 * Otherwise it is a local drawable chosen by conversation type, all loaded through OAImageLoader
 * with a round frame. The number field is cleared on every bind.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.SearchRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modellib.model.RongConversion;
import com.evvalio.byod.portal.util.AndroidEmoji;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.UtilDate;

import io.rong.imlib.model.Conversation;

public class SearchGroupViewholder extends RecyclerView.ViewHolder {

    ImageView headView;
    TextView mesTitle;
    TextView numberText;

    TextView timeText;
    TextView detailText;
    private Context mContext;
    SearchRecylerAdapter adapter;

    public SearchGroupViewholder(View itemView, Context context, SearchRecylerAdapter adapter) {
        super(itemView);
        headView = (ImageView) itemView.findViewById(R.id.mes_portrait);
        mesTitle = (TextView) itemView.findViewById(R.id.mes_title);
        numberText = (TextView) itemView.findViewById(R.id.group_number);
        timeText = (TextView) itemView.findViewById(R.id.mes_time);
        detailText = (TextView) itemView.findViewById(R.id.mes_detail);

        mContext = context;

        this.adapter = adapter;
    }

    public void bindData(RongConversion rong) {
        // fallback portraits loaded from local drawables
        String headUri = "drawable://" + R.drawable.ic_corner_system_message;
        String privateUri = "drawable://" + R.drawable.ic_new_header;

        // rong must hold a non-null Conversation, because every line below reads from it.
        Conversation conversation = rong.getConversation();
        if (!TextUtils.isEmpty(conversation.getPortraitUrl())) {
            OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, StringUtil.imageUrlFormat(conversation.getPortraitUrl()), headView);
        } else {
            // For example, a PRIVATE conversation with no portrait URL gets ic_new_header. Any
            // other type with no portrait URL gets ic_corner_system_message.
            if (conversation.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, privateUri, headView);
            } else {
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, headUri, headView);
            }
        }
        // A null or empty title becomes an empty string before AndroidEmoji.ensure, so that call
        // never receives null.
        mesTitle.setText(AndroidEmoji.ensure(TextUtils.isEmpty(conversation.getConversationTitle()) ? "" : conversation.getConversationTitle()));
        // The number text is cleared on every bind, so a reused holder never shows text from an
        // earlier row.
        numberText.setText("");

        // The time is formatted from the conversation's sent time by UtilDate.getNewChatListTime.
        // It is made visible explicitly in case the layout hides it.
        timeText.setText(UtilDate.getNewChatListTime(conversation.getSentTime()));
        timeText.setVisibility(View.VISIBLE);

        detailText.setText(R.string.portal_conversion_his);
    }
}

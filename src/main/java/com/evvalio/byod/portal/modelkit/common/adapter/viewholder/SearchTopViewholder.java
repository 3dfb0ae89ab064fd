/*
 * Fills a search-results header row with a portrait and the result title. The portrait source is
 * chosen in three steps: messageHead when it is non-empty, after sid replacement. Otherwise a
 * placeholder matching the conversation type when there is a conversation. Otherwise the system
 * icon. The title is shown in double quotes followed by a localised suffix string.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.SearchRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modellib.model.SearchTop;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;

import io.rong.imlib.model.Conversation;

/**
 * 搜索结果顶部标题的viewholder
 */
public class SearchTopViewholder extends RecyclerView.ViewHolder {

    /**
     * Only the portrait and title views exist in this row layout.
     */
    ImageView headView;
    TextView mesTitle;

    private Context mContext;
    SearchRecylerAdapter adapter;

    public SearchTopViewholder(View v, Context context, SearchRecylerAdapter adapter) {
        super(v);
        headView = (ImageView) v.findViewById(R.id.mes_portrait);
        mesTitle = (TextView) v.findViewById(R.id.mes_title);
        this.mContext = context;
        this.adapter = adapter;
    }

    /**
     * Example: the title Alice shows as "Alice" followed by the portal_conversion_de string; a
     * null title prints as "null" through string concatenation.
     */
    public void bindData(SearchTop top) {
        String headUri = "drawable://" + R.drawable.ic_corner_system_message;
        String privateUri = "drawable://" + R.drawable.ic_new_header;
        String otherUri = "drawable://" + R.drawable.ic_system_message;
        if (!TextUtils.isEmpty(top.getMessageHead())) {
            // Any sid query value in messageHead is replaced everywhere in the string with
            // PortalEnv's current sid.
            String sid  = Uri.parse(top.getMessageHead()).getQueryParameter("sid");
            String headStr = top.getMessageHead();
            if(sid!=null){
                headStr = top.getMessageHead().replaceAll(sid, PortalEnv.getInstance().getSid());
            }
            OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, headStr, headView);
            OAImageLoader.getInstance().loadImageWithRoundFrame(mContext,
                    StringUtil.imageUrlFormat(top.getMessageHead()), headView);
        } else if (top.getConversation() != null) {
            // PRIVATE conversations get the person placeholder, and every other type gets the
            // corner system icon.
            Conversation bean_ = top.getConversation();
            if (bean_.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, privateUri, headView);
            } else {
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, headUri, headView);
            }
        } else {
            OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, otherUri, headView);
        }
        //消息标题
        mesTitle.setText("\"" + top.getMessageTitle() + "\"" +
                MyApplication.getInstance().getString(R.string.portal_conversion_de));
    }
}

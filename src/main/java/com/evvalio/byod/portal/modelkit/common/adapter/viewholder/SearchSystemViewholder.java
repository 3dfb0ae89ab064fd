/*
 * Fills a search-results row for system or app messages, either from a SystemConversion group with
 * a message count or from a single MessageModel. Both overloads pick a portrait URL and replace
 * any sid query value in it with the current session's sid from PortalEnv. They then set the title
 * and time, pull a short text out of the message's JSON body by msgType, and highlight the search
 * key in it. A click opens the message detail screen for one message, or the second-level search
 * screen with type 7 when a group does not hold exactly one message.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.SearchRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.message.ActivityMessageDetail3;
import com.evvalio.byod.portal.modelkit.message.ActivitySearchSecondMessage;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.modellib.model.SystemConversion;
import com.evvalio.byod.portal.util.MessageConvertUtils;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.UtilDate;
import com.alibaba.fastjson.JSONObject;

/**
 * 搜索结果中系统消息的viewholder
 */
public class SearchSystemViewholder extends RecyclerView.ViewHolder {
    /**
     * Row views cached once in the constructor and rewritten on each bind.
     */
    LinearLayout itemView;
    ImageView headView;
    TextView mesTitle;
    TextView numberText;
    TextView timeText;
    TextView detailText;

    /**
     * Used for image loading, colour lookups and starting activities from the click listeners.
     */
    private Context mContext;
    SearchRecylerAdapter adapter;

    public SearchSystemViewholder(View v, Context context, SearchRecylerAdapter adapter) {
        super(v);
        itemView = (LinearLayout)v.findViewById(R.id.item_lay);
        headView = (ImageView) v.findViewById(R.id.mes_portrait);
        mesTitle = (TextView) v.findViewById(R.id.mes_title);
        numberText = (TextView) v.findViewById(R.id.group_number);
        timeText = (TextView) v.findViewById(R.id.mes_time);
        detailText = (TextView) v.findViewById(R.id.mes_detail);
        this.mContext = context;
        this.adapter = adapter;
    }

    /**
     * Binds a system-message group; getMessageCount decides between showing one message's snippet
     * and showing a count with a drill-down.
     */
    public void bindData(final SystemConversion ma, final String searchKey) {
        String headUri = "drawable://" + R.drawable.ic_system_message;

        //设置头像
        if (ma.getHeadUrl()!= null && ma.getHeadUrl().length()>0) {
            // If the stored URL has a sid query parameter, every occurrence of that value in the
            // URL string is replaced by the live sid, for example ?sid=abc becomes ?sid=xyz when
            // PortalEnv holds xyz.
            String sid  = Uri.parse(ma.getHeadUrl()).getQueryParameter("sid");
            String headStr = ma.getHeadUrl();
            if(sid!=null){
                headStr = ma.getHeadUrl().replaceAll(sid, PortalEnv.getInstance().getSid());
            }
            OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, headStr, headView);
        } else {
            // Without a head URL, the app item's icon URL is used, and only when the model, the
            // app item and the icon URL are all present; otherwise the built-in system icon is
            // shown.
            if(ma.getModel()!=null && ma.getModel().getAppItem()!=null && ma.getModel().getAppItem().getIconUrl()!=null){
                // The icon URL is checked for null before Uri.parse, because this
                // code is not inside the try block.
                String sid  = Uri.parse(ma.getModel().getAppItem().getIconUrl()).getQueryParameter("sid");
                String headStr  = ma.getModel().getAppItem().getIconUrl();
                if(sid!=null){
                    headStr = ma.getModel().getAppItem().getIconUrl().replaceAll(sid, PortalEnv.getInstance().getSid());
                }
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, headStr, headView);
            }else{
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, headUri, headView);
            }
        }
        //消息标题
        mesTitle.setText(TextUtils.isEmpty(ma.getMessageTitle()) ? "" : ma.getMessageTitle());
        //设置数量
        numberText.setText("");
        //设置时间
        timeText.setText(TextUtils.isEmpty(ma.getMessageTime()) ? "" : ma.getMessageTime());

        timeText.setVisibility(View.VISIBLE);

        //消息详情的处理
        if (ma.getMessageCount() == 1) {
            // A malformed JSON body, or a null notifyContent reaching startsWith, throws inside
            // this try; the exception is only logged, and the detail text is not set for that
            // bind.
            try {
                String content = ma.getMessageDetail();
                if (!TextUtils.isEmpty(content)) {
                    // The body is JSON, and msgType picks the key. Type 2 gives appName plus the
                    // app-update label. Type 3 prefers notifyContent and falls back to content.
                    // Any other type reads notifyContent.
                    JSONObject jsonObject = JSONObject.parseObject(content);
                    //拷贝简短的说明
                    if (ma.getMsgType() == 2) {
                        content = jsonObject.getString("appName") + MyApplication.getInstance().getString(R.string.portal_app_update);
                    } else if (ma.getMsgType() == 3) {
                        if (jsonObject.containsKey("notifyContent")) {
                            String notifyContent = jsonObject.getString("notifyContent");
                            // A notifyContent that starts with "{" is parsed again and its data
                            // field is used, so {"data":"Meeting at 3"} yields Meeting at 3; any
                            // other text is kept as it is.
                            if (notifyContent.startsWith("{")) {
                                JSONObject json = JSONObject.parseObject(notifyContent);
                                content = json.getString("data");
                            } else {
                                content = notifyContent;
                            }
                        } else if (jsonObject.containsKey("content")) {
                            content = jsonObject.getString("content");
                        }
                    } else {
                        content = jsonObject.getString("notifyContent");
                    }
                    // The extracted text first passes through matcherSearchSysTitle, and its
                    // result is what matcherSearchTitle highlights in blue for searchKey.
                    detailText.setText(StringUtil.matcherSearchTitle(ContextCompat.getColor(mContext, R.color.color_blue),
                            StringUtil.matcherSearchSysTitle(content),
                            searchKey));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, ActivityMessageDetail3.class);
                    // The stored MessageModel is converted by messageModelToAwsMessage before
                    // being passed; NEW_TASK allows the start from a non-Activity context.
                    i.putExtra("message", MessageConvertUtils.messageModelToAwsMessage(ma.getModel()));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            });

        } else {
            // A count of zero or of two or more shows the number followed by the history label.
            detailText.setText(ma.getMessageCount() + detailText.getContext().getString(R.string.portal_conversion_his));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(mContext, ActivitySearchSecondMessage.class);
                    // Type 7 is sent along with the whole SystemConversion under system_message,
                    // where conversation rows send 8 or 9 with a Conversation.
                    intent.putExtra("type", 7);
                    intent.putExtra("name", ma.getMessageTitle());
                    intent.putExtra("system_message", ma);
                    intent.putExtra("search_str", searchKey);
                    mContext.startActivity(intent);
                }
            });

        }

    }

    //其他搜索项
    public void bindData(final MessageModel ma, final String searchKey) {
        // Binds one matched system message: the detail always shows its snippet, and a click
        // always opens its detail screen.
        String headUri = "drawable://" + R.drawable.ic_system_message;

        //设置头像
        if (ma.getIconUrl()!= null && ma.getIconUrl().length()>0) {
            // Same sid replacement as the group overload, applied to the message's own icon URL.
            String sid  = Uri.parse(ma.getIconUrl()).getQueryParameter("sid");
            String headStr = ma.getIconUrl();
            if(sid!=null){
                headStr = ma.getIconUrl().replaceAll(sid, PortalEnv.getInstance().getSid());
            }
            OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, headStr, headView);
        } else {
            if(ma!=null && ma.getAppItem()!=null && ma.getAppItem().getIconUrl()!=null){
                String sid  = Uri.parse(ma.getAppItem().getIconUrl()).getQueryParameter("sid");
                String headStr  = ma.getAppItem().getIconUrl();
                if(sid!=null){
                    headStr = ma.getAppItem().getIconUrl().replaceAll(sid, PortalEnv.getInstance().getSid());
                }
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, headStr, headView);
            }else{
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, headUri, headView);
            }
        }
        //消息标题
        mesTitle.setText(TextUtils.isEmpty(ma.getMsgTitle()) ? "" : ma.getMsgTitle());
        //设置数量
        numberText.setText("");

        //设置时间
        String sendTime = UtilDate.getNewChatTime(ma.getMsgTime().getTime());
        // getMsgTime must be non-null, because it is dereferenced before the try block; its
        // millisecond value is formatted by getNewChatTime.
        timeText.setText(sendTime);
        timeText.setVisibility(View.VISIBLE);

        //消息详情的处理
        try{
            // Same msgType-based JSON extraction as the group overload, reading msgContent; any
            // failure is logged and the detail is not set.
            String content = ma.getMsgContent();
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = JSONObject.parseObject(content);
                //拷贝简短的说明
                if (ma.getMsgType() == 2) {
                    content = jsonObject.getString("appName") + MyApplication.getInstance().getString(R.string.portal_app_update);
                } else if (ma.getMsgType() == 3) {
                    if (jsonObject.containsKey("notifyContent")) {
                        String notifyContent = jsonObject.getString("notifyContent");
                        if (notifyContent.startsWith("{")) {
                            JSONObject json = JSONObject.parseObject(notifyContent);
                            content = json.getString("data");
                        } else {
                            content = notifyContent;
                        }
                    } else if (jsonObject.containsKey("content")) {
                        content = jsonObject.getString("content");
                    }
                } else {
                    content = jsonObject.getString("notifyContent");
                }
                detailText.setText(StringUtil.matcherSearchTitle(ContextCompat.getColor(mContext, R.color.color_blue),
                        StringUtil.matcherSearchSysTitle(content),
                        searchKey));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ActivityMessageDetail3.class);
                // The model is converted for the detail screen in the same way as the single-match
                // case of the group bind.
                i.putExtra("message", MessageConvertUtils.messageModelToAwsMessage(ma));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });
    }


}

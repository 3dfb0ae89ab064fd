/*
 * Fills one row of the chat search results, using one of three bindData overloads: one for a plain
 * conversation, one for a conversation search hit that carries a match count, and one for a single
 * matched message. Each overload uses the child views cached by the constructor to set the
 * portrait, title and detail. The last two overloads also attach a click listener. For one match
 * or one message, it opens the conversation through a VIEW intent built from a URI, passing a sent
 * time. For any other match count, it opens the second-level search screen with the search key.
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
import com.evvalio.byod.portal.modelkit.common.adapter.SearchRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.message.ActivitySearchSecondMessage;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.RongConversion;
import com.evvalio.byod.portal.util.AndroidEmoji;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.UtilDate;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

/**
 * 搜索结果中会话及会话消息的viewholder
 */
public class SearchPrivateViewholder extends RecyclerView.ViewHolder {
    /**
     * Row views looked up once in the constructor; item_lay is the container that receives the
     * click listeners.
     */
    LinearLayout itemView;
    ImageView headView;
    TextView mesTitle;
    TextView numberText;
    TextView timeText;
    TextView detailText;

    /**
     * Used for image loading, string and colour lookups, and starting activities from the click
     * listeners.
     */
    private Context mContext;
    SearchRecylerAdapter adapter;

    /**
     * The casts require item_lay to be a LinearLayout and the other ids to be an ImageView and
     * TextViews in the inflated layout.
     */
    public SearchPrivateViewholder(View v, Context context, SearchRecylerAdapter adapter) {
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
     * Binds a conversation that has no match count: the detail always shows the fixed history
     * label, and this overload attaches no click listener.
     */
    public void bindData(final RongConversion rong) {
        String headUri = "drawable://" + R.drawable.ic_corner_system_message;
        String privateUri = "drawable://" + R.drawable.ic_new_header;

        //头像的设置
        final Conversation bean_ = rong.getConversation();
        // A non-empty portrait URL wins after imageUrlFormat normalises it; otherwise PRIVATE
        // chats get the person placeholder and every other conversation type gets the system-style
        // icon.
        if (!TextUtils.isEmpty(bean_.getPortraitUrl())) {
            OAImageLoader.getInstance().loadImageWithRoundFrame(mContext,
                    StringUtil.imageUrlFormat(bean_.getPortraitUrl()), headView);
        } else {
            if (bean_.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, privateUri, headView);
            } else {
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, headUri, headView);
            }
        }

        //详情内容
        detailText.setText(R.string.portal_conversion_his);

        // A null or empty title is turned into "" before AndroidEmoji.ensure, so ensure always
        // receives a non-null string.
        mesTitle.setText(AndroidEmoji.ensure(TextUtils.isEmpty(bean_.getConversationTitle()) ? "" : bean_.getConversationTitle()));
        // Cleared on every bind so a reused holder never keeps a number from an earlier row.
        numberText.setText("");
        timeText.setText(UtilDate.getNewChatListTime(bean_.getSentTime()));
        // The Message overload sets the time view to GONE, so the conversation binds switch it
        // back on for a reused holder.
        timeText.setVisibility(View.VISIBLE);

    }

    /**
     * Binds a conversation search hit; searchKey is highlighted in the single-match snippet and
     * forwarded to the second-level search when the count is not one.
     */
    public void bindData(final SearchConversationResult rong, final String searchKey) {
        String headUri = "drawable://" + R.drawable.ic_corner_system_message;
        String privateUri = "drawable://" + R.drawable.ic_new_header;

        //头像的设置
        final Conversation bean_ = rong.getConversation();
        if (!TextUtils.isEmpty(bean_.getPortraitUrl())) {
            OAImageLoader.getInstance().loadImageWithRoundFrame(mContext,
                    StringUtil.imageUrlFormat(bean_.getPortraitUrl()), headView);
        } else {
            if (bean_.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, privateUri, headView);
            } else {
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, headUri, headView);
            }
        }

        mesTitle.setText(AndroidEmoji.ensure(TextUtils.isEmpty(bean_.getConversationTitle()) ? "" : bean_.getConversationTitle()));
        numberText.setText("");
        timeText.setText(UtilDate.getNewChatListTime(bean_.getSentTime()));
        timeText.setVisibility(View.VISIBLE);

        String matchStr = "";
        // When the count is one, the snippet is taken from the matched message, which the search
        // hands back as the conversation's latest message. Text, file and rich-content messages
        // fill matchStr; any other type leaves it "".
        if (rong.getMatchCount() == 1) {
            if (rong.getConversation().getLatestMessage() instanceof TextMessage) {
                TextMessage msg = (TextMessage) rong.getConversation().getLatestMessage();
                matchStr = msg.getContent();
            } else if (rong.getConversation().getLatestMessage() instanceof FileMessage) {
                FileMessage msg = (FileMessage) rong.getConversation().getLatestMessage();
                // File hits show the localised file prefix followed by the file name, for example
                // the prefix then "report.pdf".
                matchStr = new StringBuilder().append(mContext.getString(R.string.search_file_prefix))
                        .append(msg.getName()).toString();
            } else if (rong.getConversation().getLatestMessage() instanceof RichContentMessage) {
                RichContentMessage richContentMessage = (RichContentMessage) rong.getConversation().getLatestMessage();
                // The title and content are joined with one space, and the rich-content prefix is
                // then put in front; through string concatenation, a null title or content appears
                // as the text "null".
                matchStr = richContentMessage.getTitle() + " " + richContentMessage.getContent();
                matchStr = new StringBuilder().append(mContext.getString(R.string.search_rich_content_prefix))
                        .append(matchStr).toString();
            }
            // matcherSearchTitle receives the blue highlight colour, the snippet and the key; for
            // message types other than the three above, the snippet passed is "".
            detailText.setText(StringUtil.matcherSearchTitle(ContextCompat.getColor(mContext, R.color.color_blue),
                    matchStr, searchKey));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Uri uri = Uri.parse("awsrong://" + mContext.getApplicationInfo().processName)
                            .buildUpon()
                            .appendPath("conversation")
                            .appendPath(rong.getConversation().getConversationType().getName().toLowerCase())
                            .appendQueryParameter("targetId", rong.getConversation().getTargetId())
                            .appendQueryParameter("title", rong.getConversation().getConversationTitle())
                            .build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // For a single hit, the conversation's sent time is that of the matched
                    // message, and it is passed under indexMessageTime.
                    intent.putExtra("indexMessageTime", rong.getConversation().getSentTime());
                    mContext.startActivity(intent);
                }
            });

        } else {
            // A count of zero or of two or more lands here; the detail reads as the number
            // followed by the history label, for example 3 and then that string.
            detailText.setText(rong.getMatchCount() + detailText.getContext().getString(R.string.portal_conversion_his));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转界面
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when mContext is not an
                    // Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(mContext, ActivitySearchSecondMessage.class);
                    // GROUP sends type 9 and PRIVATE sends 8; any other conversation type sends no
                    // type extra at all.
                    if (bean_.getConversationType() == Conversation.ConversationType.GROUP) {
                        intent.putExtra("type", 9);
                    } else if (bean_.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        intent.putExtra("type", 8);
                    }
                    intent.putExtra("name", bean_.getConversationTitle());
                    intent.putExtra("search_str", searchKey);
                    // The Conversation object itself goes into the extra, which putExtra accepts
                    // only as a Parcelable or Serializable value.
                    intent.putExtra("conversion", bean_);
                    mContext.startActivity(intent);
                }
            });
        }

    }

    //其他搜索项
    public void bindData(final Message rong, final String searchKey, final String conversionName) {
        // Binds one matched message; conversionName is supplied by the caller and becomes the
        // title query parameter when the conversation is opened.
        String privateUri = "drawable://" + R.drawable.ic_new_header;

        //头像设置,从通讯录查找，没有头像时使用默认占位符
        final ContactBean bean = UserDao.getInstance(mContext).getUserBean(rong.getSenderUserId());
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getUserPhoto())) {
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext,
                        StringUtil.imageUrlFormat(bean.getUserPhoto()), headView);
            } else {
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, privateUri, headView);
            }
        }

        if(bean!=null){
            mesTitle.setText(bean.getUserName());
        }else{
            mesTitle.setText("");
        }

        numberText.setText("");

        // Message rows hide the time view entirely, unlike both conversation binds.
        timeText.setVisibility(View.GONE);

        String matchStr = "";
        // Only text content and file names give a snippet here; unlike the conversation overload,
        // files get no prefix and rich content is not read, so every other type leaves the snippet
        // "".
        if (rong.getContent() instanceof TextMessage) {
            TextMessage message = (TextMessage) rong.getContent();
            matchStr = message.getContent();
        } else if (rong.getContent() instanceof FileMessage) {
            FileMessage message = (FileMessage) rong.getContent();
            matchStr = message.getName();
        }

        // An empty snippet clears the detail instead of calling the highlighter, so a reused row
        // shows no leftover text.
        if (!TextUtils.isEmpty(matchStr)) {
            detailText.setText(StringUtil.matcherSearchTitle(ContextCompat.getColor(mContext, R.color.color_blue),
                    matchStr, searchKey));
        } else {
            detailText.setText("");
        }

        //点击跳转到conversion 界面
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same conversation URI shape as the single-hit case, but built from the message's
                // own type and target id, with conversionName as the title.
                Uri uri = Uri.parse("awsrong://" + mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("conversation")
                        .appendPath(rong.getConversationType().getName().toLowerCase())
                        .appendQueryParameter("targetId", rong.getTargetId())
                        .appendQueryParameter("title", conversionName)
                        .build();
                Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
                // The matched message's own sent time is passed so the opened conversation
                // receives the time of that message.
                intent.putExtra("indexMessageTime", rong.getSentTime());
                mContext.startActivity(intent);
            }
        });

    }


}

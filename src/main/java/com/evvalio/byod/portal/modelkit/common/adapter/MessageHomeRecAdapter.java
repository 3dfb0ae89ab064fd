/*
 * Conversation list of the messages tab. setData keeps the caller's list and rebuilds an id map
 * from it. The fragment then looks rows up with getAwsConversationForCid, edits them in place and
 * keeps the map in step with putAwsConversationToMap. onBindViewHolder fills title, text, time,
 * unread badge, background and portrait, and attaches tap and long-press handlers that report the
 * row's current position.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.util.AndroidEmoji;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.UtilDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conversation list of the messages tab: the aggregated system notifications row, system
 * notification conversations, private and group chats and public services. The list handed to
 * setData is shown as it is (the fragment changes it and calls notifyDataSetChanged); a map by
 * conversation id lets the fragment find a row to update. Taps and long presses go to the
 * listeners with the row's position in that list.
 */
public class MessageHomeRecAdapter extends RecyclerView.Adapter<MessageHomeRecAdapter.ViewHolder> {

    private Context mContext;
    private List<AwsConversation> data = new ArrayList<>();
    /**
     * Built from the list at setData. When ids repeat, the last conversation wins. Later edits to
     * the list do not update it by themselves.
     */
    private final Map<String, AwsConversation> conversationMap = new HashMap<>();
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(List<AwsConversation> data) {
        // A null list becomes an empty one, so getItemCount never sees null.
        this.data = data != null ? data : new ArrayList<AwsConversation>();
        conversationMap.clear();
        for (AwsConversation conversation : this.data) {
            if (conversation != null && conversation.getAwsConversationId() != null) {
                conversationMap.put(conversation.getAwsConversationId(), conversation);
            }
        }
        notifyDataSetChanged();
    }

    public AwsConversation getAwsConversationForCid(String cid) {
        return cid == null ? null : conversationMap.get(cid);
    }

    /**
     * Lets the fragment keep the map in step with rows it adds to the list itself; a null id is
     * ignored.
     */
    public void putAwsConversationToMap(String cid, AwsConversation conversation) {
        if (cid != null) {
            conversationMap.put(cid, conversation);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AwsConversation conversation = data.get(position);
        // Falls back to the row's own context when setmContext was never called.
        Context context = mContext != null ? mContext : holder.itemView.getContext();
        AwsConversationType type = conversation.getAwsConversationType();

        String title = conversation.getTitle();
        // Only the aggregated system row gets the default title, and only when its own title is
        // empty.
        if (type == AwsConversationType.AGGREGATION_SYSTEM_MESSAGE && TextUtils.isEmpty(title)) {
            title = context.getString(R.string.home_message_system_title);
        }
        // Null and empty text are both shown as "", so a recycled row never keeps an old title or
        // preview.
        holder.title.setText(AndroidEmoji.ensure(TextUtils.isEmpty(title) ? "" : title));
        holder.content.setText(AndroidEmoji.ensure(TextUtils.isEmpty(conversation.getContent()) ? "" : conversation.getContent()));

        // A preformatted time wins, then a positive timestamp. Otherwise the text is cleared so a
        // recycled row does not show a stale time.
        if (!TextUtils.isEmpty(conversation.getLastStrTime())) {
            holder.time.setText(conversation.getLastStrTime());
        } else if (conversation.getLastTime() > 0) {
            holder.time.setText(UtilDate.getNewChatListTime(conversation.getLastTime()));
        } else {
            holder.time.setText("");
        }

        int unread = conversation.getUnreadCount();
        if (unread > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, e.g. 150 shows "99+".
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            // Zero or negative counts hide the badge.
            holder.unread.setVisibility(View.GONE);
        }
        // Top conversations stand out with a tinted row.
        holder.itemView.setBackgroundResource(conversation.isTop() ? R.color.home_message_top_bg : android.R.color.white);

        // The portrait comes from the conversation; without one, chats and public services get the
        // person or group placeholder and system rows the notification icon.
        String defaultUri;
        if (type == AwsConversationType.RONG_CONVERSION_PRIVATE) {
            defaultUri = "drawable://" + R.drawable.ic_new_header;
        } else if (type == AwsConversationType.RONG_CONVERSION_GROUP) {
            defaultUri = "drawable://" + R.drawable.de_group_default_portrait;
        } else if (type == AwsConversationType.RONG_APP_PUBLIC_SERVICE) {
            defaultUri = "drawable://" + R.drawable.ic_corner_system_message;
        } else {
            defaultUri = "drawable://" + R.drawable.ic_system_message;
        }
        // The aggregated system row always uses its fixed icon, even when it has a portrait URL.
        if (type != AwsConversationType.AGGREGATION_SYSTEM_MESSAGE && !TextUtils.isEmpty(conversation.getPortraitUrl())) {
            OAImageLoader.getInstance().loadImageWithRoundFrame(context, StringUtil.imageUrlFormat(conversation.getPortraitUrl()), holder.portrait);
        } else {
            OAImageLoader.getInstance().loadImageWithRoundFrame(context, defaultUri, holder.portrait);
        }

        // The handlers are set again on each bind. They read the position at tap time, so a row
        // that has moved since binding reports where it is now, and a row being removed
        // (NO_POSITION) is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    // There is no AdapterView here, so the parent is null and the position also
                    // serves as the id.
                    onItemClickListener.onItemClick(null, v, pos, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemLongClickListener != null && pos != RecyclerView.NO_POSITION) {
                    return onItemLongClickListener.onItemLongClick(null, v, pos, pos);
                }
                // Returning false leaves the press unconsumed, so the view can go on to treat it
                // as a tap.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once, when the row view is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView portrait;
        TextView title;
        TextView time;
        TextView content;
        TextView unread;

        ViewHolder(View view) {
            super(view);
            portrait = (ImageView) view.findViewById(R.id.home_message_portrait);
            title = (TextView) view.findViewById(R.id.home_message_title);
            time = (TextView) view.findViewById(R.id.home_message_time);
            content = (TextView) view.findViewById(R.id.home_message_content);
            unread = (TextView) view.findViewById(R.id.home_message_unread);
        }
    }
}

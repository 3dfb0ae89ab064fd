// Stand-in for the IM kit's message list adapter (io.rong.imkit.widget.adapter.MessageListAdapter):
// one row per message, its content made and bound by the template registered for the content class
// (RongContext), with the sender's name, a multiple-choice check box and the read-receipt views.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private static final IContainerItemProvider.MessageProvider<MessageContent> UNKNOWN = new UnknownMessageItemProvider();

    private final Context context;
    private final List<UIMessage> list = new ArrayList<>();
    private boolean showCheckbox;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIMessage message) {
        list.add(message);
    }

    public void addCollection(Collection<UIMessage> messages) {
        list.addAll(messages);
    }

    public void clear() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getMessageId();
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public void setShowCheckbox(boolean isShowCheckbox) {
        this.showCheckbox = isShowCheckbox;
    }

    /** Whether a sent message of this kind may ask for read receipts. */
    public boolean allowReadReceiptRequest(Message message) {
        return message != null && message.getContent() != null;
    }

    /** Whether the message's row shows the multiple-choice check box. */
    public boolean allowShowCheckButton(Message message) {
        return message != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(context, position, parent);
        }
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        ViewHolder holder = new ViewHolder();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        holder.layout = root;

        holder.nameView = new TextView(context);
        root.addView(holder.nameView);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.HORIZONTAL);
        holder.message_check = new CheckBox(context);
        body.addView(holder.message_check);
        holder.contentView = new ProviderContainerView(context);
        body.addView(holder.contentView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(body);
        holder.body = body;

        LinearLayout receipts = new LinearLayout(context);
        receipts.setOrientation(LinearLayout.HORIZONTAL);
        receipts.setGravity(Gravity.END);
        holder.readReceiptRequest = new TextView(context);
        holder.readReceiptStatus = new TextView(context);
        holder.readReceipt = new TextView(context);
        receipts.addView(holder.readReceiptRequest);
        receipts.addView(holder.readReceiptStatus);
        receipts.addView(holder.readReceipt);
        root.addView(receipts);

        root.setTag(holder);
        return root;
    }

    @SuppressWarnings("unchecked")
    protected void bindView(View v, final int position, final UIMessage data) {
        if (data == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        final Message message = data.getMessage();
        final MessageContent content = data.getContent();
        IContainerItemProvider.MessageProvider<MessageContent> provider = content == null ? null
                : RongContext.getInstance().getMessageTemplate(content.getClass());
        ProviderTag tag = content == null ? null : RongContext.getInstance().getMessageProviderTag(content.getClass());
        if (provider == null) {
            provider = UNKNOWN;
        }
        boolean center = tag != null && tag.centerInHorizontal();
        boolean send = data.getMessageDirection() == Message.MessageDirection.SEND;

        holder.nameView.setVisibility(!center && (tag == null || tag.showPortrait()) && !send ? View.VISIBLE : View.GONE);
        holder.nameView.setText(senderName(data));
        holder.body.setGravity(center ? Gravity.CENTER_HORIZONTAL : (send ? Gravity.END : Gravity.START));

        final View contentView = holder.contentView.inflate(provider);
        provider.bindView(contentView, position, content, data);
        final IContainerItemProvider.MessageProvider<MessageContent> clicked = provider;
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked.onItemClick(view, position, content, data);
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clicked.onItemLongClick(view, position, content, data);
                return true;
            }
        });

        holder.message_check.setOnCheckedChangeListener(null);
        holder.message_check.setVisibility(showCheckbox && allowShowCheckButton(message) ? View.VISIBLE : View.GONE);
        holder.message_check.setChecked(data.isChecked());
        holder.message_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.setChecked(isChecked);
            }
        });

        Conversation.ConversationType type = data.getConversationType();
        boolean receiptType = RongContext.getInstance().isReadReceiptConversationType(type);
        boolean requested = data.getReadReceiptInfo() != null && data.getReadReceiptInfo().isReadReceiptMessage();
        boolean multi = type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION;
        holder.readReceiptRequest.setVisibility(send && receiptType && multi && !requested && allowReadReceiptRequest(message) ? View.VISIBLE : View.GONE);
        holder.readReceiptStatus.setVisibility(send && receiptType && multi && requested ? View.VISIBLE : View.GONE);
        holder.readReceipt.setVisibility(send && receiptType && type == Conversation.ConversationType.PRIVATE
                && data.getSentStatus() == Message.SentStatus.READ ? View.VISIBLE : View.GONE);
    }

    private static String senderName(UIMessage data) {
        String senderId = data.getSenderUserId();
        if (data.getConversationType() == Conversation.ConversationType.GROUP) {
            GroupUserInfo member = RongUserInfoManager.getInstance().getGroupUserInfo(data.getTargetId(), senderId);
            if (member != null && member.getNickname() != null) {
                return member.getNickname();
            }
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(senderId);
        if (user != null && user.getName() != null) {
            return user.getName();
        }
        return senderId;
    }

    public static class ViewHolder {
        public LinearLayout layout;
        public LinearLayout body;
        public TextView nameView;
        public CheckBox message_check;
        public ProviderContainerView contentView;
        public TextView readReceipt;
        public TextView readReceiptRequest;
        public TextView readReceiptStatus;
    }

    /** Shown for content that has no registered template. */
    private static class UnknownMessageItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {

        @Override
        public View newView(Context context, ViewGroup group) {
            return new TextView(context);
        }

        @Override
        public void bindView(View v, int position, MessageContent content, UIMessage message) {
            ((TextView) v).setText(R.string.rc_message_unknown);
        }

        @Override
        public Spannable getContentSummary(MessageContent data) {
            return new SpannableString("");
        }

        @Override
        public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        }
    }
}

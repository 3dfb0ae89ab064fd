/*
 * Extends the IM kit's message list adapter to tailor read receipts and multi-select. bindView
 * lets the base class bind a row, then sets the receipt texts: group rows show how many members
 * have not read yet, using the local group record, and sent private messages show read or unread.
 * Tapping the request link sends a read-receipt request and, on success, updates that row. newView
 * adjusts the receipt views' padding once per new row, and two predicates decide which message
 * contents allow a receipt request and which get a selection checkbox.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.velnetor.rylib.rp.extend.JrmfRedPacketOpenedMessage;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.message.RealTimeLocationJoinMessage;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class RongMessageListAdapter extends MessageListAdapter {
    private boolean isShowCheckbox;
    private Button forward_all, delete_all;
    /**
     * memberCount holds one less than the value passed to setMemberCount; for 5 members it holds
     * 4. It is the unread number shown when the respond list is null and right after a successful
     * request.
     */
    private int memberCount;
    private boolean isMultipleChoiceStatus = false;

    public RongMessageListAdapter(Context context) {
        super(context);
    }

    public boolean isMultipleChoiceStatus() {
        return isMultipleChoiceStatus;
    }

    public void setMultipleChoiceStatus(boolean multipleChoiceStatus) {
        isMultipleChoiceStatus = multipleChoiceStatus;
    }

    @Override
    public boolean isShowCheckbox() {
        return isShowCheckbox;
    }

    @Override
    public void setShowCheckbox(boolean isShowCheckbox) {
        this.isShowCheckbox = isShowCheckbox;
    }

    public void setView(Button forward_all, Button delete_all) {
        this.forward_all = forward_all;
        this.delete_all = delete_all;
    }

    public void setMemberCount(int memberCount) {
        // Passing 1 or less stores 0 or a negative number, which the request callback treats as
        // all read.
        this.memberCount = memberCount - 1;
    }

    @Override
    protected void bindView(View v, int position, final UIMessage data) {
        // A null message leaves the row as it was, without the base binding.
        if (data == null) {
            return;
        }
        // The base binding runs first; the code below only adjusts the views it set up.
        super.bindView(v, position, data);
        final MessageListAdapter.ViewHolder holder = (MessageListAdapter.ViewHolder) v.getTag();
        // tag decides whether the read-state views stay visible; all receipt handling below runs
        // only when a provider is found for the content class.
        ProviderTag tag = RongContext.getInstance().getMessageProviderTag(data.getMessage().getContent().getClass());
        IContainerItemProvider provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
        if (provider != null) {
            holder.contentView.inflate(provider);
            holder.message_check.setFocusable(false);
            holder.message_check.setClickable(false);

            // Content types whose provider does not show read state lose all three receipt views.
            if (!tag.showReadState()) {
                holder.readReceiptStatus.setVisibility(View.GONE);
                holder.readReceiptRequest.setVisibility(View.GONE);
                holder.readReceipt.setVisibility(View.GONE);
            }
            // A visible status view shows unread counts: a null respond map shows memberCount
            // unread, otherwise the count comes from the responders and the group record.
            if (holder.readReceiptStatus.getVisibility() == View.VISIBLE) {
                HashMap<String, Long> list = data.getReadReceiptInfo().getRespondUserIdList();
                if (list == null) {
                    holder.readReceiptStatus.setText(String.format(v.getResources().getString(R.string.read_receipt_unread_number), memberCount));
                    holder.readReceiptStatus.setTextColor(v.getContext().getResources().getColor(R.color.rc_read_receipt_status));
                } else {
                    Set<String> respondUserId = list.keySet();
                    ArrayList<String> readList = new ArrayList<String>(respondUserId);
                    // The group count is read from the local database; a missing group counts as 0.
                    GroupModel model = GroupDao.getInstance(MyApplication.getInstance()).getGroupModel(data.getTargetId());
                    int memberCount1 = model != null ? model.getGroupMemberCount() : 0;
                    // With a group count of 0 or less the status text is left as the base binding
                    // set it.
                    if (memberCount1 <= 0) {
                    } else {
                        // Unread is group members minus 1 minus responders: 10 members and 3
                        // responders give 6 unread, while 10 members and 9 responders give 0 and
                        // show all read.
                        int size = memberCount1 - 1 - respondUserId.size();
                        if (size <= 0) {
                            holder.readReceiptStatus.setText(v.getResources().getString(R.string.read_receipt_all_read));
                            holder.readReceiptStatus.setTextColor(v.getContext().getResources().getColor(R.color.color_gray_text));
                            holder.readReceiptStatus.setClickable(false);
                            // The all-read state is applied to this row only.
                        } else {
                            holder.readReceiptStatus.setText(String.format(v.getResources().getString(R.string.read_receipt_unread_number), size));
                            holder.readReceiptStatus.setTextColor(v.getContext().getResources().getColor(R.color.rc_read_receipt_status));
                        }
                    }
                }
            }
            // The listener is set on every bind so it captures this row's message and holder.
            holder.readReceiptRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIMClient.getInstance().sendReadReceiptRequest(data.getMessage(), new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // The message gets a new ReadReceiptInfo if it had none and is marked
                            // as a receipt message, so later binds treat it as one.
                            ReadReceiptInfo readReceiptInfo = data.getReadReceiptInfo();
                            if (readReceiptInfo == null) {
                                readReceiptInfo = new ReadReceiptInfo();
                                data.setReadReceiptInfo(readReceiptInfo);
                            }
                            data.getReadReceiptInfo().setIsReadReceiptMessage(true);
                            // This uses memberCount from setMemberCount, not the group record: 0
                            // or less shows all read and refreshes the list, otherwise memberCount
                            // is shown as unread.
                            if (memberCount <= 0) {
                                holder.readReceiptStatus.setText(v.getResources().getString(R.string.read_receipt_all_read));
                                holder.readReceiptStatus.setTextColor(v.getContext().getResources().getColor(R.color.color_gray_text));
                                holder.readReceiptStatus.setClickable(false);
                                notifyDataSetChanged();
                            } else {
                                holder.readReceiptStatus.setText(String.format(v.getResources().getString(R.string.read_receipt_unread_number), memberCount));
                                holder.readReceiptStatus.setTextColor(v.getContext().getResources().getColor(R.color.rc_read_receipt_status));
                            }
                            // The request link is swapped for the status text on this row.
                            holder.readReceiptRequest.setVisibility(View.GONE);
                            holder.readReceiptStatus.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
                }
            });
            // A visible request link has its icon removed and its text replaced by the
            // unread-count prompt.
            if (holder.readReceiptRequest.getVisibility() == View.VISIBLE) {
                holder.readReceiptRequest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.readReceiptRequest.setText(v.getResources().getString(R.string.read_receipt_request_unread_number));
                holder.readReceiptStatus.setTextColor(v.getContext().getResources().getColor(R.color.rc_read_receipt_status));
            }

            // Private receipts apply only to messages this user sent to someone else in a
            // one-to-one conversation.
            if (!data.getTargetId().equals(RongIM.getInstance().getCurrentUserId()) &&
                    data.getMessageDirection().equals(Message.MessageDirection.SEND) &&
                    data.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                // READ shows the private read label in gray; SENT shows the unread label only when
                // the content's provider shows read state.
                if (data.getSentStatus().equals(Message.SentStatus.READ)) {
                    holder.readReceipt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.readReceipt.setText(v.getResources().getString(R.string.read_receipt_private_read));
                    holder.readReceipt.setTextColor(v.getContext().getResources().getColor(R.color.color_gray_text));
                } else if (data.getSentStatus().equals(Message.SentStatus.SENT)) {
                    if (data.getContent() != null)
                        tag = RongContext.getInstance().getMessageProviderTag(data.getContent().getClass());
                    // A missing tag ends the bind here, leaving the receipt view as set so far.
                    if (tag == null)
                        return;
                    if (tag.showReadState()) {
                        holder.readReceipt.setVisibility(View.VISIBLE);
                        holder.readReceipt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.readReceipt.setText(v.getResources().getString(R.string.read_receipt_private_unread));
                        holder.readReceipt.setTextColor(v.getContext().getResources().getColor(R.color.rc_read_receipt_status));
                    }
                }
            }
        }
    }

    /**
     * 是否有选中的item
     */
    public boolean hasChecked() {
        // Every item in the list is scanned and the checked ones counted; an empty list gives
        // false.
        int checkedCount = 0;

        for (int i = 0; i < getCount(); i++) {
            UIMessage item = getItem(i);
            if (item.isChecked() ) {
                checkedCount++;
            }
        }
        return checkedCount != 0;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        // The base class builds the row and its holder; the three receipt views then take padding
        // from the rce_dimen_size_20 resource on top and rce_dimen_size_4 on right and bottom,
        // once per new row view, so binds need not redo it.
        View localView = super.newView(context, position, group);
        MessageListAdapter.ViewHolder holder = (MessageListAdapter.ViewHolder) localView.getTag();
        holder.readReceiptRequest.setPadding(0, (int) localView.getResources().getDimension(R.dimen.rce_dimen_size_20), (int) localView.getResources().getDimension(R.dimen.rce_dimen_size_4), (int) localView.getResources().getDimension(R.dimen.rce_dimen_size_4));
        holder.readReceiptStatus.setPadding(0, (int) localView.getResources().getDimension(R.dimen.rce_dimen_size_20), (int) localView.getResources().getDimension(R.dimen.rce_dimen_size_4), (int) localView.getResources().getDimension(R.dimen.rce_dimen_size_4));
        holder.readReceipt.setPadding(0, (int) localView.getResources().getDimension(R.dimen.rce_dimen_size_20), (int) localView.getResources().getDimension(R.dimen.rce_dimen_size_4), (int) localView.getResources().getDimension(R.dimen.rce_dimen_size_4));
        return localView;
    }

    @Override
    public boolean allowReadReceiptRequest(Message message) {
        // Only text, image, voice, file and location messages may request read receipts; a null
        // message or content returns false.
        if (message != null) {
            MessageContent messageContent = message.getContent();
            if (messageContent != null && (messageContent instanceof TextMessage || messageContent instanceof ImageMessage || messageContent instanceof VoiceMessage || messageContent instanceof FileMessage || messageContent instanceof LocationMessage)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean allowShowCheckButton(Message message) {
        // Contents of the six listed notification and status classes get no checkbox; any other
        // content, a null content or a null message returns true.
        if (message != null) {
            MessageContent messageContent = message.getContent();
            if (messageContent != null && (messageContent instanceof InformationNotificationMessage || messageContent instanceof JrmfRedPacketOpenedMessage || messageContent instanceof RecallNotificationMessage || messageContent instanceof RealTimeLocationStartMessage || messageContent instanceof CallSTerminateMessage || messageContent instanceof RealTimeLocationJoinMessage)) {
                return false;
            }
        }
        return true;
    }

}

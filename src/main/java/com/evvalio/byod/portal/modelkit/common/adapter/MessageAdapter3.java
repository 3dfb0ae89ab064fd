/*
 * Shows one app's system notifications. Each MessageViewHolder gets this adapter and calls
 * deletItem to take its own row out of the list.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CommonHolder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.MessageViewHolder;
import com.evvalio.byod.portal.modellib.model.AwsMessage;

import java.util.Iterator;

/**
 * Recycler adapter for the system notifications of one app; each row is a MessageViewHolder,
 * which gets this adapter so it can read the list and remove its own row.
 */
public class MessageAdapter3 extends BaseRecyclerAdapter<AwsMessage> {

    private Context context;

    public MessageAdapter3(Context context) {
        this.context = context;
    }

    @Override
    public CommonHolder<AwsMessage> setViewHolder(ViewGroup parent) {
        // Passing the adapter in is what lets a row remove itself through deletItem.
        return new MessageViewHolder(parent.getContext(), parent, this);
    }

    /**
     * Removes the row of the given message (matched by message id) and redraws the list.
     */
    public void deletItem(AwsMessage message) {
        if (message == null) {
            return;
        }
        // Removes from the list that setDataList was given, so the caller's list shrinks too. A
        // row matches when it is the same object or has an equal non-null message id, and every
        // match is removed.
        Iterator<AwsMessage> iterator = getDataList().iterator();
        while (iterator.hasNext()) {
            AwsMessage m = iterator.next();
            if (m == message || (m != null && m.getMessageId() != null && m.getMessageId().equals(message.getMessageId()))) {
                iterator.remove();
            }
        }
        // A full redraw is used instead of a per-row removal notice, since several rows may have
        // gone.
        notifyDataSetChanged();
    }
}

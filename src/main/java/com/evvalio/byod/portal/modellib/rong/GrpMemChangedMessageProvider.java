/*
 * Renders GrpMemChangedMessage as a centered notice line in the Rong IM kit conversation list,
 * with no portrait and no sender name, as the ProviderTag sets. newView inflates the kit's
 * discussion-notification layout and stores a ViewHolder holding its TextView as the view's tag.
 * bindView relies on that tag and shows the message title; getContentSummary supplies the content
 * for the conversation summary. The target group, action and target users are never displayed
 * here, and clicks and long clicks do nothing.
 */
package com.evvalio.byod.portal.modellib.rong;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = GrpMemChangedMessage.class,showPortrait = false,showSummaryWithName = false,centerInHorizontal = true)
public class GrpMemChangedMessageProvider extends IContainerItemProvider.MessageProvider<GrpMemChangedMessage> {
    public GrpMemChangedMessageProvider() {
    }

    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so root layout params are ignored; the holder set as tag is
        // read back in bindView.
        View view = LayoutInflater.from(context).inflate(io.rong.imkit.R.layout.rc_item_discussion_notification_message, (ViewGroup) null);
        GrpMemChangedMessageProvider.ViewHolder holder = new GrpMemChangedMessageProvider.ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.rc_msg);
        view.setTag(holder);
        return view;
    }
    @Override
    public void bindView(View v, int position, GrpMemChangedMessage content, UIMessage message) {
        // Shows the title; since decoding leaves a missing title null, such a message shows an
        // empty line.
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.message.setText(content.getTitle());

    }

    @Override
    public Spannable getContentSummary(GrpMemChangedMessage data) {
        // The summary uses content, which decoding defaults to "" when absent, so a missing
        // content gives an empty summary.
        return new SpannableString(data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, GrpMemChangedMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, GrpMemChangedMessage content, UIMessage message) {

    }

    /**
     * Caches the TextView found once in newView.
     */
    class ViewHolder {
        TextView message;
    }

}

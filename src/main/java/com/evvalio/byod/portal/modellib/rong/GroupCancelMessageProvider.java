/*
 * Renders GroupCancelMessage in the Rong IM kit conversation list as a centered notice line with
 * no portrait and no sender name, as the ProviderTag sets. newView inflates the kit's
 * discussion-notification layout and stores a ViewHolder holding its TextView as the view's tag.
 * bindView later reads that tag back, so it needs views built by newView. The message text is the
 * message content, and getContentSummary uses that same content for the conversation summary.
 * Clicks and long clicks do nothing.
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

@ProviderTag(messageContent = GroupCancelMessage.class, showPortrait = false, showSummaryWithName = false, centerInHorizontal = true)
public class GroupCancelMessageProvider extends IContainerItemProvider.MessageProvider<GroupCancelMessage> {
    public GroupCancelMessageProvider() {
    }

    public View newView(Context context, ViewGroup group) {
        // Inflates with a null parent, so the root's layout params from the XML are not applied;
        // the rc_msg TextView is cached once here instead of being looked up on every bind.
        View view = LayoutInflater.from(context).inflate(io.rong.imkit.R.layout.rc_item_discussion_notification_message, (ViewGroup) null);
        GroupCancelMessageProvider.ViewHolder holder = new GroupCancelMessageProvider.ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.rc_msg);
        view.setTag(holder);
        return view;
    }

    /**
     * Casts the tag to ViewHolder, which holds only for views created by newView; this provider
     * shows the content, unlike the Grp* providers, which show the title.
     */
    public void bindView(View v, int position, GroupCancelMessage content, UIMessage message) {
        GroupCancelMessageProvider.ViewHolder holder = (GroupCancelMessageProvider.ViewHolder) v.getTag();
        holder.message.setText(content.getContent());

    }

    /**
     * The conversation summary is the plain content with no spans; a null content ends up wrapped
     * as given.
     */
    public Spannable getContentSummary(GroupCancelMessage data) {
        return new SpannableString(data.getContent());
    }

    public void onItemClick(View view, int position, GroupCancelMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, GroupCancelMessage content, UIMessage message) {

    }

    /**
     * Cache for the single TextView, kept on the row view's tag between newView and bindView.
     */
    class ViewHolder {
        TextView message;
    }



}

// Stand-in for the IM kit's short video template (io.rong.imkit.widget.provider.SightMessageItemProvider):
// shows a video label; the video is not played.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.SightMessage;

@ProviderTag(messageContent = SightMessage.class)
public class SightMessageItemProvider extends IContainerItemProvider.MessageProvider<SightMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View v, int position, SightMessage content, UIMessage message) {
        ((TextView) v).setText(R.string.rc_message_sight);
    }

    @Override
    public Spannable getContentSummary(SightMessage data) {
        return new SpannableString(RongContext.getInstance().getString(R.string.rc_message_sight));
    }

    @Override
    public void onItemClick(View view, int position, SightMessage content, UIMessage message) {
    }
}

/*
 * Gives the chat list a placeholder for WelcomeMessage rows. newView builds a bare View that is
 * already hidden with GONE, so it takes no space, and bindView hides it again each time the list
 * binds a row to it.
 */
package com.evvalio.byod.portal.modellib.rong;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows a WelcomeMessage as nothing: an empty row without portrait, and an empty summary.
 */
@ProviderTag(messageContent = WelcomeMessage.class, showPortrait = false, showSummaryWithName = false, centerInHorizontal = true)
public class WelcomeMessageProvider extends IContainerItemProvider.MessageProvider<WelcomeMessage> {

    public WelcomeMessageProvider() {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = new View(context);
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Setting GONE here as well covers a view whose visibility was changed after newView. The
     * message content is never read.
     */
    @Override
    public void bindView(View v, int position, WelcomeMessage content, UIMessage message) {
        v.setVisibility(View.GONE);
    }

    @Override
    public Spannable getContentSummary(WelcomeMessage data) {
        return new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int position, WelcomeMessage content, UIMessage message) {
    }
}

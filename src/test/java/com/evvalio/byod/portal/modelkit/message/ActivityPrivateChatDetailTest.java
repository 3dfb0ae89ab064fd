/*
 * Opens the details of a private chat with bob and flips its two switches, then reads the IM
 * client's own record to check the effect. details rebuilds the whole path each test: sign in,
 * send one message, start the chat, open the details from the toolbar. The conversation and
 * notificationStatus helpers turn the client's callback lookups into plain return values by
 * waiting until the callback has run.
 */
package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CompoundButton;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** A private chat's details: pinning the chat and muting it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPrivateChatDetailTest extends PortalCase {

    /** The chat with bob (one message in it), its details from the toolbar. */
    private Activity details() {
        Activity home = Host.homePastPrompt(server, "alice", "alice123");
        // Sends one message first so that the private conversation with bob is stored before its
        // details are opened.
        ConversationActivityTest.sendToBob(TextMessage.obtain("Hi"));
        AwsClient.startAwsConversation(home, "bob", "Bob Li", AwsConversationType.RONG_CONVERSION_PRIVATE);
        Activity chat = Host.open(ConversationActivityTest.resolved(Host.nextStarted(home)));
        Host.click(chat, R.id.screens_action);
        Activity detail = Host.open(Host.nextStarted(chat));
        assertEquals(ActivityPrivateChatDetail.class, detail.getClass());
        return detail;
    }

    @Test
    public void pinsTheChat() {
        Activity detail = details();
        ((CompoundButton) detail.findViewById(R.id.sw_freind_top)).setChecked(true);
        // Pinning is not applied at once, so the stored conversation is fetched again on every
        // check until isTop is true.
        Host.waitUntil("the chat pinned", () -> conversation().isTop());
    }

    @Test
    public void mutesTheChat() {
        Activity detail = details();
        ((CompoundButton) detail.findViewById(R.id.sw_friend_notfaction)).setChecked(true);
        // Muting must leave the conversation with the DO_NOT_DISTURB notification status.
        Host.waitUntil("the chat muted", () -> notificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
    }

    private static Conversation conversation() {
        // One-element arrays let the anonymous callback write results that the enclosing method
        // reads back, since captured locals must be effectively final.
        Conversation[] found = {null};
        boolean[] done = {false};
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "bob",
                new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        found[0] = conversation;
                        done[0] = true;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        // An error reply fails the test instead of leaving done false until the
                        // wait runs out.
                        throw new AssertionError(e);
                    }
                });
        // Returns only after onSuccess has run, so found[0] holds whatever the client passed to
        // it.
        Host.waitUntil("the conversation", () -> done[0]);
        return found[0];
    }

    private static Conversation.ConversationNotificationStatus notificationStatus() {
        Conversation.ConversationNotificationStatus[] found = {null};
        boolean[] done = {false};
        // The status is read through the RongIM instance, while the conversation is read through
        // RongIMClient.
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, "bob",
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                        found[0] = status;
                        done[0] = true;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        throw new AssertionError(e);
                    }
                });
        Host.waitUntil("the notification status", () -> done[0]);
        return found[0];
    }
}

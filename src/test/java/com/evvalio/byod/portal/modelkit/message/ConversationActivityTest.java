/*
 * Covers the chat screen and the shared helpers the other message tests call. These include user,
 * sendToBob, resolved, and find, plus the local receiveFromBob, which fakes incoming messages.
 * Outgoing messages go through the kit's send call. Incoming ones are inserted into the store and
 * then passed to the receive listener the app registered on RongIMClient, read by reflection.
 * openBobsChat taps bob's row in the messages tab and builds the chat activity through a
 * controller, so a test can end the chat's lifecycle itself. Like every screen lookup in these
 * tests, the view searches assume the screens have been idled first.
 */
package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.contact.ContactActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.velnetor.rylib.rp.extend.JrmfRedPacketMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * The chat screen: a text sent in a private chat is kept and shown; bob's red packets show and a
 * tap asks for the wallet's token; a chat read from the messages tab leaves no unread count there.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest extends PortalCase {

    @Test
    public void sendsATextInAPrivateChat() {
        Host.homePastPrompt(server, "alice", "alice123");

        // the contact's card, as the contact list opens it, and its message button
        ContactBean bob = user("bob");
        // Builds the card intent directly with the server's copy of bob in the "ContactBean"
        // extra, the same form ContactSearchActivityTest checks the contact list sends.
        Intent card = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class);
        card.putExtra("ContactBean", bob);
        Activity contact = Host.open(card);
        Host.click(contact, R.id.contact_message);
        Activity chat = Host.open(resolved(Host.nextStarted(contact)));
        assertTrue(Host.texts(chat).toString(), Host.texts(chat).contains("Bob Li"));

        // find returns the first EditText in a depth-first walk from the root.
        EditText input = find(chat.getWindow().getDecorView(), EditText.class);
        input.setText("Hello Bob");
        // The send button has no id used here, so sendButton finds it by its label.
        sendButton(chat).performClick();
        ListView list = find(chat.getWindow().getDecorView(), ListView.class);
        Host.waitUntil("the message shown", () -> list.getAdapter().getCount() == 1);
        assertTrue(Host.texts(chat).toString(), Host.texts(chat).contains("Hello Bob"));
        // After sending, the input must be cleared.
        assertEquals("", input.getText().toString());

        // The stored history must hold just this one text, sent by alice; this proves the message
        // was kept and not only drawn.
        List<Message> kept = GroupListActivityTest.history(Conversation.ConversationType.PRIVATE, "bob");
        assertEquals(1, kept.size());
        assertEquals("Hello Bob", ((TextMessage) kept.get(0).getContent()).getContent());
        assertEquals("alice", kept.get(0).getSenderUserId());
    }

    @Test
    public void redPacketsFromBobShowAndATapAsksForTheWalletsToken() throws Exception {
        Activity home = Screens.home(server);
        receiveFromBob(redPacket("Team lunch"), redPacket("Happy new year"));
        Activity chat = openBobsChat(home).get();
        ListView list = find(chat.getWindow().getDecorView(), ListView.class);
        Host.waitUntil("both packets", () -> Host.texts(chat).containsAll(Arrays.asList("Team lunch", "Happy new year")));

        // The first list row's tag is the kit's ViewHolder; Host.tappable picks the clickable part
        // of its content view.
        Host.tappable(((MessageListAdapter.ViewHolder) list.getChildAt(0).getTag()).contentView).performClick();
        // The token request's refusal is seen only in the log under the rylib tag.
        Host.waitUntil("the token asked for and refused", () -> ShadowLog.getLogsForTag("rylib").toString().contains("NO_VENDOR_ACCOUNT"));
    }

    @Test
    public void aChatReadFromTheMessagesTabLeavesNoUnreadCountThere() throws Exception {
        Activity home = Screens.home(server);
        Host.click(home, R.id.action_speech);
        RecyclerView rows = home.findViewById(R.id.list_message);
        TextView badge = home.findViewById(R.id.action_speech).findViewById(R.id.rtv_msg_tip);
        // alice's four unread notifications, once they are all fetched
        Host.waitUntil("the tab's badge", () -> "4".equals(badge.getText().toString()));
        receiveFromBob(TextMessage.obtain("Hi Alice"), TextMessage.obtain("Lunch?"));
        // The badge goes from 4 to 6 because two messages arrive, and bob's row shows 2.
        Host.waitUntil("bob's row and the badge up by 2", () -> "2".equals(SystemMessagesTest.unreadOf(rows, "Bob Li"))
                && "6".equals(badge.getText().toString()));

        ActivityController<ConversationActivity> chat = openBobsChat(home);
        Host.waitUntil("bob's messages", () -> Host.texts(chat.get()).containsAll(Arrays.asList("Hi Alice", "Lunch?")));
        // Ending the chat's lifecycle by hand is what lets the tab recount; the row must then show
        // no count and the badge must fall back to 4 (6 − 2).
        chat.pause().stop().destroy();
        Host.waitUntil("bob's row read and the badge back", () -> "".equals(SystemMessagesTest.unreadOf(rows, "Bob Li"))
                && "4".equals(badge.getText().toString()));
    }

    /** Bob's messages as the IM cloud brings them: stored, then handed to the listener the app set. */
    private static void receiveFromBob(MessageContent... contents) throws Exception {
        // receiveMessageListener is read with get(null), so it is a static field; the listener it
        // holds is the one the app set.
        Field set = RongIMClient.class.getDeclaredField("receiveMessageListener");
        set.setAccessible(true);
        RongIMClient.OnReceiveMessageListener listener = (RongIMClient.OnReceiveMessageListener) set.get(null);
        for (MessageContent content : contents) {
            // Each message is stored as coming from bob in bob's private chat, and only after the
            // store succeeds is it handed to the listener, as the cloud would do.
            RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "bob", "bob", null, content,
                    new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            listener.onReceived(message, 0);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            throw new AssertionError(errorCode);
                        }
                    });
            // Idling after each message lets the app handle one message fully before the next
            // arrives.
            Host.idle();
        }
    }

    private static JrmfRedPacketMessage redPacket(String greeting) {
        // The red packet is built from JSON bytes; its id is greeting.hashCode(), so two different
        // greetings here give different ids.
        return new JrmfRedPacketMessage(("{\"content\":\"[Red packet]\",\"Bribery_ID\":\"" + greeting.hashCode()
                + "\",\"Bribery_Name\":\"Red packet\",\"Bribery_Message\":\"" + greeting + "\"}").getBytes());
    }

    /** Taps bob's row in the messages tab; the chat it opens, as the host runs it. */
    private static ActivityController<ConversationActivity> openBobsChat(Activity home) {
        Host.click(home, R.id.action_speech);
        RecyclerView rows = home.findViewById(R.id.list_message);
        // Waits until the tab lists bob's row before searching its children.
        Host.waitUntil("bob's row", () -> Screens.shows(home, rows, "Bob Li"));
        // Every visible row showing "Bob Li" is clicked; the loop does not stop at the first
        // match.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Host.find(rows.getChildAt(i), "Bob Li") != null) {
                rows.getChildAt(i).performClick();
            }
        }
        Intent chat = resolved(Host.nextStarted(home));
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // setup runs the activity through create, start and resume; the controller is returned so
        // the caller can pause, stop and destroy it.
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, chat).setup();
        Host.idle();
        return controller;
    }

    /** The user as the server hands it to the contact list. */
    static ContactBean user(String uid) {
        // Filled by the callback; the wait below ends once the first result has been added.
        List<ContactBean> users = new ArrayList<>();
        AwsClient.getUsersByIds(Collections.singletonList(uid), new AwsClient.ResultCallback<List<ContactBean>>() {
            @Override
            public void onSuccess(List<ContactBean> result) {
                users.addAll(result);
            }

            @Override
            public void onError(AslpError error) {
                throw new AssertionError(error);
            }
        });
        Host.waitUntil("the user " + uid, () -> !users.isEmpty());
        // Only the first user is returned, the one asked for by uid.
        return users.get(0);
    }

    /** Sends to bob as the chat's buttons do, through the kit, and waits until it is sent. */
    static void sendToBob(MessageContent content) {
        boolean[] sent = {false};
        // Sent through RongIM rather than RongIMClient, which is the same path the chat's buttons
        // use.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "bob", content, null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        sent[0] = true;
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        throw new AssertionError(errorCode);
                    }
                });
        // Returns only after onSuccess, so later reads of the history already include the message.
        Host.waitUntil("the message sent", () -> sent[0]);
    }

    /** The view intent with the activity the manifest's filter gives it, as the host resolves it. */
    static Intent resolved(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // A screen must take the intent, or the test fails here with the intent's data in the
        // message.
        assertTrue("no screen takes " + intent.getData(), info != null);
        return new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private static Button sendButton(Activity chat) {
        List<Button> buttons = new ArrayList<>();
        collect(chat.getWindow().getDecorView(), Button.class, buttons);
        for (Button b : buttons) {
            // The send button is matched by its label, the kit's rc_send string, against every
            // Button found under the decor view.
            if (b.getText().toString().equals(chat.getString(io.rong.imkit.R.string.rc_send))) {
                return b;
            }
        }
        throw new AssertionError("no send button");
    }

    /**
     * A search that finds nothing fails the test at once.
     */
    static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        if (found.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        // collect visits a view before its children, so this is the first match in depth-first
        // pre-order.
        return found.get(0);
    }

    /**
     * Walks the view tree depth-first, adding each view of the given type, the root included, in
     * the order it is visited.
     */
    private static <T extends android.view.View> void collect(android.view.View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }
}

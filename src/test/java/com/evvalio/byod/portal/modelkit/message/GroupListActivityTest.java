/*
 * Exercises the group list screen in two ways. Reached from the contacts tab, a tap on a group
 * opens its chat. Started directly with a message extra, a tap forwards that message to the group
 * and finishes the screen. clickRow and rowOf are reused by the other message tests: clickRow
 * fires a list item click and rowOf finds a row by the type of its adapter item. history reads the
 * IM client's stored messages for one conversation and blocks until its callback returns.
 */
package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modellib.model.GroupBean;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** The user's groups: opening a group's chat, and forwarding a message to a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest extends PortalCase {

    private Activity logIn() {
        return Host.homePastPrompt(server, "alice", "alice123");
    }

    @Test
    public void aGroupOpensItsChat() {
        Activity home = logIn();
        // The contacts tab mixes item types, so the groups entry is found as the row whose adapter
        // item is a GroupBean, not by a fixed position.
        Host.click(home, R.id.action_contact);
        ListView contacts = home.findViewById(R.id.list_company_department);
        clickRow(contacts, rowOf(contacts.getAdapter(), GroupBean.class));

        Activity groups = Host.open(Host.nextStarted(home));
        ListView list = groups.findViewById(R.id.screens_list);
        // The group list fills only after its load, so the first row is clicked once the adapter
        // has a row.
        Host.waitUntil("the groups", () -> list.getAdapter().getCount() > 0);
        assertTrue(Host.texts(groups).toString(), Host.texts(groups).contains("Engineering chat"));
        clickRow(list, 0);

        // The chat is started by URI: the path is /conversation/group and targetId holds the group
        // id, and both are checked before the chat is opened.
        Intent chat = Host.nextStarted(groups);
        Uri uri = chat.getData();
        assertEquals("/conversation/group", uri.getPath());
        assertEquals("g1", uri.getQueryParameter("targetId"));
        Activity conversation = Host.open(ConversationActivityTest.resolved(chat));
        assertTrue(Host.texts(conversation).contains("Engineering chat"));
    }

    @Test
    public void forwardsAMessageToTheGroup() {
        // Only the logged-in session is needed here; the home screen itself is not used.
        logIn();
        // as the forward screen's group row starts it, with the message to forward
        Message message = Message.obtain("bob", Conversation.ConversationType.PRIVATE, TextMessage.obtain("Minutes attached"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class);
        // The message extra puts the screen into forwarding, so the row tap below sends the
        // message instead of opening a chat.
        intent.putExtra("message", message);
        Activity groups = Host.open(intent);
        ListView list = groups.findViewById(R.id.screens_list);
        Host.waitUntil("the groups", () -> list.getAdapter().getCount() > 0);
        clickRow(list, 0);

        // Forwarding finishes the list with RESULT_OK. g1's group history then holds exactly one
        // message, with its text unchanged.
        assertTrue(groups.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        List<Message> kept = history(Conversation.ConversationType.GROUP, "g1");
        assertEquals(1, kept.size());
        assertEquals("Minutes attached", ((TextMessage) kept.get(0).getContent()).getContent());
    }

    /**
     * Fills the list from the IM client's history callback and waits until it has run; an error
     * code fails the test. The call passes -1 as the message id and 100 as the count.
     */
    static List<Message> history(Conversation.ConversationType type, String targetId) {
        List<Message> kept = new ArrayList<>();
        boolean[] done = {false};
        RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, 100,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        kept.addAll(messages);
                        done[0] = true;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        throw new AssertionError(errorCode);
                    }
                });
        Host.waitUntil("the history", () -> done[0]);
        return kept;
    }

    /**
     * Returns the first position whose item is an instance of the given type. It throws when there
     * is none, so it only suits lists that have already loaded.
     */
    static int rowOf(ListAdapter adapter, Class<?> type) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " row");
    }

    /**
     * The row view comes fresh from getView with no convertView, so the row need not be laid out
     * on screen. The position and getItemId are passed as a real tap would pass them.
     */
    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // Host.idle runs whatever the click listener queued before the caller checks the outcome.
        Host.idle();
    }
}

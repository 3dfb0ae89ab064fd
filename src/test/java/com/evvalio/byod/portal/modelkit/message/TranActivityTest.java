/*
 * Tests the forward screen by starting it with an intent that carries either one message or, under
 * the list flag, several. forwardToBob holds the shared path for both forwarding tests. It logs
 * in, seeds a chat with bob so that chat appears among the recent chats, and opens the screen. It
 * then waits for bob's row and clicks it. Last, it checks that the screen finished with RESULT_OK
 * and polls bob's history until it has grown by the forwarded count. rowOf turns a target id into
 * the adapter row that shows it.
 */
package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modellib.model.RongConversion;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** Forwarding: the forward screen lists the recent chats, the one picked takes the message (or the several messages). */
@RunWith(RobolectricTestRunner.class)
public class TranActivityTest extends PortalCase {

    @Test
    public void forwardsAMessageToARecentChat() {
        // the one message to forward, as TranActivity reads it (no screen of the first commit starts it)
        Message message = Message.obtain("carol", Conversation.ConversationType.PRIVATE, TextMessage.obtain("Minutes attached"));
        // The intent is built on the application context because no starting screen is involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranActivity.class);
        intent.putExtra("message", message);
        // Passing 1 means bob's history must reach two entries: the seeded "Lunch at noon?" plus
        // the forwarded message.
        List<Message> kept = forwardToBob(intent, 1);
        // anyMatch is used because history order is not asserted. The cast to TextMessage holds
        // because only text messages are sent in these tests.
        assertTrue(kept.toString(), kept.stream().anyMatch(m -> "Minutes attached".equals(((TextMessage) m.getContent()).getContent())));
    }

    @Test
    public void forwardsSeveralMessagesToARecentChat() {
        // several messages, as TranActivity reads them under its "mul" flag
        ArrayList<Message> messages = new ArrayList<>();
        messages.add(Message.obtain("carol", Conversation.ConversationType.PRIVATE, TextMessage.obtain("Minutes attached")));
        messages.add(Message.obtain("carol", Conversation.ConversationType.PRIVATE, TextMessage.obtain("Slides too")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranActivity.class);
        intent.putExtra(TranActivity.MUl_MODEL, true);
        intent.putParcelableArrayListExtra("messages", messages);
        // Passing 2 makes the wait require three messages in bob's history: the seeded one and
        // both forwarded ones.
        List<String> kept = forwardToBob(intent, 2).stream().map(m -> ((TextMessage) m.getContent()).getContent()).collect(Collectors.toList());
        assertTrue(kept.toString(), kept.containsAll(Arrays.asList("Minutes attached", "Slides too")));
    }

    @Test
    public void theBackIconLeavesTheForwardScreen() {
        Host.home(server, "alice", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranActivity.class);
        intent.putExtra("message", Message.obtain("carol", Conversation.ConversationType.PRIVATE, TextMessage.obtain("Minutes attached")));
        Activity tran = Host.open(intent);
        Host.clickBackIcon(tran);
        assertTrue(tran.isFinishing());
    }

    /** Alice, with a chat with bob, forwards by the intent given to bob's chat: bob's chat then, once it holds that many more. */
    private List<Message> forwardToBob(Intent intent, int forwarded) {
        Host.home(server, "alice", "alice123");
        // This send creates the conversation with bob, so it is listed on the forward screen. It
        // is also the 1 in the history count.
        ConversationActivityTest.sendToBob(TextMessage.obtain("Lunch at noon?"));
        Activity tran = Host.open(intent);
        ListView chats = tran.findViewById(R.id.list_company_department);
        // The chat list fills asynchronously, so this polls until bob's row exists. The row is
        // then looked up again for the click.
        Host.waitUntil("the chat with bob", () -> rowOf(chats.getAdapter(), "bob") >= 0);
        GroupListActivityTest.clickRow(chats, rowOf(chats.getAdapter(), "bob"));

        assertTrue(tran.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tran).getResultCode());
        // The size must equal 1 + forwarded exactly; for example, 2 forwarded messages means
        // waiting for 3.
        Host.waitUntil("the messages forwarded", () -> GroupListActivityTest.history(Conversation.ConversationType.PRIVATE, "bob").size() == 1 + forwarded);
        // The history is read again after the wait so the caller gets its final state.
        return GroupListActivityTest.history(Conversation.ConversationType.PRIVATE, "bob");
    }

    private static int rowOf(ListAdapter adapter, String targetId) {
        // A null adapter, when the list is not yet set, yields -1 instead of throwing, so the wait
        // keeps polling.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not RongConversion are skipped, and the first row whose target id
            // matches wins.
            if (item instanceof RongConversion && targetId.equals(((RongConversion) item).getTargetId())) {
                return i;
            }
        }
        return -1;
    }
}

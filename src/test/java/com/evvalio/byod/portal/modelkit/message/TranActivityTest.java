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

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** Forwarding a message: the forward screen lists the recent chats, one takes the message. */
@RunWith(RobolectricTestRunner.class)
public class TranActivityTest extends PortalCase {

    @Test
    public void forwardsAMessageToARecentChat() {
        Host.home(server, "alice", "alice123");
        ConversationActivityTest.sendToBob(TextMessage.obtain("Lunch at noon?"));

        // the one message to forward, as TranActivity reads it (no screen of the first commit starts it)
        Message message = Message.obtain("carol", Conversation.ConversationType.PRIVATE, TextMessage.obtain("Minutes attached"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranActivity.class);
        intent.putExtra("message", message);
        Activity tran = Host.open(intent);
        ListView chats = tran.findViewById(R.id.list_company_department);
        Host.waitUntil("the chat with bob", () -> rowOf(chats.getAdapter(), "bob") >= 0);
        GroupListActivityTest.clickRow(chats, rowOf(chats.getAdapter(), "bob"));

        assertTrue(tran.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tran).getResultCode());
        Host.waitUntil("the message forwarded", () -> GroupListActivityTest.history(Conversation.ConversationType.PRIVATE, "bob").size() == 2);
        List<Message> kept = GroupListActivityTest.history(Conversation.ConversationType.PRIVATE, "bob");
        assertTrue(kept.toString(), kept.stream().anyMatch(m -> "Minutes attached".equals(((TextMessage) m.getContent()).getContent())));
    }

    private static int rowOf(ListAdapter adapter, String targetId) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof RongConversion && targetId.equals(((RongConversion) item).getTargetId())) {
                return i;
            }
        }
        return -1;
    }
}

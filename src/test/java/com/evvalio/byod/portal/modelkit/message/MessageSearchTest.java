/*
 * Searches the message centre: Expenses notifications from the stub portal server, and RongIM chat
 * messages the test sends itself. openSearch switches to the messages tab, taps the search button
 * of the HomeMessageFragment's view and opens the ActivitySearchMessage that starts. A hit
 * covering several messages shows "2 related messages". openHit taps it and opens the
 * ActivitySearchSecondMessage it starts, whose type extra the tests check: 7 for notifications and
 * 8 for a chat. A hit covering one message shows its text and opens its target directly. Chat
 * tests wait for the IM connection before sending, and every check polls because the lists fill
 * asynchronously.
 */
package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.fragment.home.HomeMessageFragment;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWebOpenAppTest;
import com.evvalio.byod.portal.modellib.model.AwsMessage;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching the message centre from the messages tab (ActivitySearchMessage): the notifications
 * and chats holding the words, and a hit of several messages opening them one by one
 * (ActivitySearchSecondMessage). Alice's two unread Expenses notifications both speak of a claim.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSearchTest extends PortalCase {

    /** Receipt missing (m5) has a button that opens a reader app at an address with a port and a sid. */
    @Override
    protected void change(JSONObject portal) {
        // Finds m5 among the server's notifications and replaces its content with one whose button
        // opens a reader: address with a port and a sid query.
        for (Object item : portal.getJSONArray("notifications")) {
            if ("m5".equals(((JSONObject) item).getString("id"))) {
                ((JSONObject) item).put("msgContent", "{\"notifyContent\":\"Your claim #18 needs a receipt.\","
                        + "\"buttons\":[{\"name\":\"Scan\",\"target\":\"app\",\"action\":\"reader://scan.example:8088/scan?sid=old\"}]}");
            }
        }
    }

    @Test
    public void anAppsMatchingNotificationsShowAsOneHitThatListsThemEach() {
        Activity home = Screens.home(server);
        Activity search = openSearch(home);
        RecyclerView conversations = home.findViewById(R.id.list_message);
        // The search starts only once the system entry shows 4 unread, so the notifications have
        // loaded.
        Host.waitUntil("the system entry's unread count", () -> "4".equals(unread(conversations)));
        Host.type(search, R.id.screens_search_edit, "claim");
        RecyclerView hits = search.findViewById(R.id.screens_recycler);
        // The two Expenses notifications with "claim" collapse into one hit whose detail reads "2
        // related messages".
        Host.waitUntil("the Expenses hit", () -> Screens.shows(search, hits, "2 related messages"));
        assertTrue(Host.texts(search).contains("Notifications"));

        Activity second = openHit(search, hits, "Expenses");
        // The hit's screen gets type 7 for notification hits; the chat hit below gets 8.
        assertEquals(7, second.getIntent().getIntExtra("type", 0));
        RecyclerView messages = second.findViewById(R.id.screens_recycler);
        Host.waitUntil("the matching notifications", () -> Screens.shows(second, messages, "Receipt missing"));
        List<String> texts = Host.texts(second);
        assertTrue(texts.contains("Claim approved"));
        // The search word is carried into the second screen's search field.
        assertEquals("claim", ((TextView) second.findViewById(R.id.screens_search_edit)).getText().toString());
    }

    @Test
    public void anAppsOnlyMatchingNotificationOpensItsDetailWhichMarksItRead() {
        Activity home = Screens.home(server);
        Activity search = openSearch(home);
        RecyclerView conversations = home.findViewById(R.id.list_message);
        Host.waitUntil("the system entry's unread count", () -> "4".equals(unread(conversations)));
        Host.type(search, R.id.screens_search_edit, "receipt");
        RecyclerView hits = search.findViewById(R.id.screens_recycler);
        // Only m5 mentions a receipt, so the Expenses hit shows m5's text instead of a count.
        Host.waitUntil("the Expenses hit", () -> Screens.shows(search, hits, "Your claim #18 needs a receipt."));

        Intent detail = null;
        // Scans only the rows laid out now for the one titled Expenses, taps it and takes the
        // screen it starts.
        for (int i = 0; i < hits.getChildCount(); i++) {
            TextView name = hits.getChildAt(i).findViewById(R.id.mes_title);
            if (name != null && "Expenses".equals(name.getText().toString())) {
                assertTrue(hits.getChildAt(i).findViewById(R.id.item_lay).performClick());
                detail = Host.nextStarted(search);
            }
        }
        // A single-notification hit opens ActivityMessageDetail3 with the notification as the
        // "message" extra.
        assertEquals(ActivityMessageDetail3.class.getName(), detail.getComponent().getClassName());
        AwsMessage message = detail.getParcelableExtra("message");
        assertEquals("m5", message.getMessageId());

        Activity shown = Host.open(detail);
        // Opening the detail marks m5 read on the server, and the messages tab's unread count then
        // drops from 4 to 3.
        Host.waitUntil("m5 read on the server", () -> SystemMessagesTest.notification(data, "m5").getJSONArray("readBy").contains("alice"));
        Host.waitUntil("one unread less", () -> "3".equals(unread(conversations)));

        // its button opens a reader, not one of alice's apps: at its address as given, without the session
        IntentFilter reader = new IntentFilter(Intent.ACTION_VIEW);
        reader.addDataScheme("reader");
        // Registers com.example.reader with a VIEW filter for the reader scheme, so the button's
        // intent has an app to resolve to.
        ActivityCordovaWebOpenAppTest.installed("com.example.reader", reader);
        Host.click(shown, R.id.single_btn_lay);
        Intent scan = Host.nextStarted(shown);
        // The reader gets the address unchanged, old sid included, and no sid extra.
        assertEquals("reader://scan.example:8088/scan?sid=old", scan.getDataString());
        assertFalse(scan.hasExtra("sid"));
    }

    /** The unread count on the messages tab's system entry. */
    private static String unread(RecyclerView conversations) {
        // The first row of the messages tab's list is the system entry.
        return SystemMessagesTest.unread(Screens.laidOut(conversations).getChildAt(0));
    }

    @Test
    public void aChatsMatchingMessagesShowAsOneHitThatListsThemEach() {
        Activity search = openSearch();
        Host.waitUntil("the IM connection", () -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        for (String text : new String[]{"Lunch at noon?", "Lunch moved to one"}) {
            // Sends two private messages to bob that both contain "lunch", with empty push content
            // and data and no callback.
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "bob", TextMessage.obtain(text), "", "", null);
        }
        Host.type(search, R.id.screens_search_edit, "lunch");
        RecyclerView hits = search.findViewById(R.id.screens_recycler);
        Host.waitUntil("the chat hit", () -> Screens.shows(search, hits, "2 related messages"));
        assertTrue(Host.texts(search).contains("Chats"));

        // The chat hit is found by its detail text, since openHit matches a title or a detail.
        Activity second = openHit(search, hits, "2 related messages");
        assertEquals(8, second.getIntent().getIntExtra("type", 0));
        RecyclerView messages = second.findViewById(R.id.screens_recycler);
        Host.waitUntil("the matching messages", () -> Screens.shows(second, messages, "Lunch moved to one"));
        assertTrue(Host.texts(second).contains("Lunch at noon?"));
    }

    @Test
    public void aChatsOnlyMatchingMessageShowsAndOpensThatChat() {
        Activity search = openSearch();
        Host.waitUntil("the IM connection", () -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        for (String text : new String[]{"Budget review tomorrow", "Coffee later?"}) {
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "bob", TextMessage.obtain(text), "", "", null);
        }
        Host.type(search, R.id.screens_search_edit, "budget");
        RecyclerView hits = search.findViewById(R.id.screens_recycler);
        Host.waitUntil("the chat hit", () -> Screens.shows(search, hits, "Budget review tomorrow"));

        // Taps the chat hit whose detail is the matching message.
        for (int i = 0; i < hits.getChildCount(); i++) {
            TextView detail = hits.getChildAt(i).findViewById(R.id.mes_detail);
            if (detail != null && "Budget review tomorrow".equals(detail.getText().toString())) {
                assertTrue(hits.getChildAt(i).findViewById(R.id.item_lay).performClick());
            }
        }
        // A single-message chat hit starts the chat itself, not a second search screen.
        Intent chat = Host.nextStarted(search);
        assertEquals("/conversation/private", chat.getData().getPath());
        assertEquals("bob", chat.getData().getQueryParameter("targetId"));
        // The chat intent is checked by resolving it through the package manager, which must map
        // it to ConversationActivity.
        assertEquals(ConversationActivity.class.getName(),
                search.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
    }

    @Test
    public void searchingOneGroupChatFromItsSettingsListsItsMatchingMessagesAndOneOpensTheChatThere() {
        Activity home = Screens.home(server);
        Host.waitUntil("the IM connection", () -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        for (String text : new String[]{"Deploy on Monday", "Coffee?", "Deploy went fine"}) {
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, "g1", TextMessage.obtain(text), "", "", null);
        }
        // A one-element array lets the callback hand the conversation back to the test.
        Conversation[] group = new Conversation[1];
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, "g1", new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                group[0] = conversation;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A lookup error becomes an AssertionError.
                throw new AssertionError(errorCode);
            }
        });
        Host.waitUntil("the group's conversation", () -> group[0] != null);

        // as the group's settings screen starts it (search messages)
        Intent intent = new Intent(home, ActivitySearchSecondMessage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 9);
        intent.putExtra("name", "Engineering chat");
        intent.putExtra("search_str", "");
        intent.putExtra("conversion", group[0]);
        Activity search = Host.open(intent);
        Host.type(search, R.id.screens_search_edit, "deploy");
        RecyclerView messages = search.findViewById(R.id.screens_recycler);
        Host.waitUntil("the matching messages", () -> Screens.shows(search, messages, "Deploy went fine"));
        assertTrue(Host.texts(search).contains("Deploy on Monday"));
        // "Coffee?" holds no "deploy", so it must be left out.
        assertTrue(!Host.texts(search).contains("Coffee?"));

        // Taps the first matching message; its chat is opened with the name from the extras as the
        // title and a positive indexMessageTime.
        assertTrue(messages.getChildAt(0).findViewById(R.id.item_lay).performClick());
        Intent chat = Host.nextStarted(search);
        assertEquals("/conversation/group", chat.getData().getPath());
        assertEquals("g1", chat.getData().getQueryParameter("targetId"));
        assertEquals("Engineering chat", chat.getData().getQueryParameter("title"));
        assertTrue(chat.getLongExtra("indexMessageTime", 0) > 0);
    }

    /** Logs alice in and taps the search button of the messages tab; the screen it starts, opened. */
    private Activity openSearch() {
        return openSearch(Screens.home(server));
    }

    private static Activity openSearch(Activity home) {
        Host.click(home, R.id.action_speech);
        // tab ends as the view of the last HomeMessageFragment among the home screen's fragments.
        View tab = null;
        for (Fragment fragment : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeMessageFragment) {
                tab = fragment.getView();
            }
        }
        assertTrue(tab.findViewById(R.id.imgBtn_actionbar_search).performClick());
        // The search button starts ActivitySearchMessage, which is checked and opened.
        return Screens.open(Host.nextStarted(home), ActivitySearchMessage.class);
    }

    /** Taps the hit showing the text (its title or its detail). */
    private static Activity openHit(Activity search, RecyclerView hits, String text) {
        // Only rows laid out now are scanned; a row with a title is matched on its title or its
        // detail, and if no row matches the error lists the screen's texts.
        for (int i = 0; i < hits.getChildCount(); i++) {
            TextView name = hits.getChildAt(i).findViewById(R.id.mes_title);
            TextView detail = hits.getChildAt(i).findViewById(R.id.mes_detail);
            if (name != null && (text.equals(name.getText().toString()) || text.equals(detail.getText().toString()))) {
                assertTrue(hits.getChildAt(i).findViewById(R.id.item_lay).performClick());
                return Screens.open(Host.nextStarted(search), ActivitySearchSecondMessage.class);
            }
        }
        throw new AssertionError("no hit " + text + " in " + Host.texts(search));
    }
}

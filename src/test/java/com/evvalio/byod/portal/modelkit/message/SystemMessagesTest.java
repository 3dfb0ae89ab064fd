/*
 * Drives the system notifications from the messages tab to one app's notification list and to a
 * notification's buttons. Unlike the other screen tests, it runs its own PortalServer over a
 * temporary data file. The server writes its data back to that file, so the test reads read and
 * delete marks through notification(). serve() starts the server with login.sysMessageShow set,
 * plus optional extra read notifications. The tests show "1" gives one system entry listing the
 * apps, and "2" puts each app's row in the messages tab. openSystemEntry, openNotificationsOf and
 * openRowOf chain the steps from login to a MessageListActivity. unread, unreadOf and notification
 * are package-visible and MessageSearchTest uses them.
 */
package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWebOpenAppTest;
import com.evvalio.byod.portal.modellib.http.JsonResultCallback;
import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.stubs.portalserver.PortalServer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The system notifications: from the messages tab's system entry to the list of apps
 * (ActivityMessageSystem2), to one app's notifications (MessageListActivity) and a notification's
 * target. Alice has an unread and a read notification of Expenses in the server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMessagesTest {

    /**
     * A fresh folder for each test, so each server starts from its own data file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dataFile;
    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        // the server writes what it answers back to this file, where the test reads it
        dataFile = folder.newFile("portal-data.json");
        Host.device();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop(server);
    }

    /** Starts the server on the data file, the way it tells the app to show notifications changed first. */
    private void serve(String sysMessageShow) throws Exception {
        serve(sysMessageShow, 0, 0);
    }

    /** ... with that many more read notifications of Expenses (older) and of Tasks (newer) for alice. */
    private void serve(String sysMessageShow, int readExpenses, int readTasks) throws Exception {
        server = Host.startServer(dataFile, data -> {
            data.getJSONObject("login").put("sysMessageShow", sysMessageShow);
            for (int i = 0; i < readExpenses + readTasks; i++) {
                boolean expense = i < readExpenses;
                JSONObject m = new JSONObject();
                m.put("id", "r" + i);
                m.put("appId", expense ? "com.evvalio.demo.expense" : "com.evvalio.demo.tasks");
                m.put("appName", expense ? "Expenses" : "Tasks");
                m.put("msgTitle", "Old " + i);
                m.put("msgContent", "{\"notifyContent\":\"Old notice " + i + "\"}");
                m.put("msgType", 1);
                // Each added Expenses notification is 1000 ms older than the one before, and every
                // added Tasks time is above every added Expenses time.
                m.put("msgTime", expense ? 1765000000000L - i * 1000L : 1765390000000L + i);
                m.put("to", Arrays.asList("alice"));
                m.put("readBy", Arrays.asList("alice"));
                data.getJSONArray("notifications").add(m);
            }
        });
    }

    @Test
    public void theSystemEntryListsOneRowPerAppAndARowOpensThatAppsNotificationsUnreadFirst() throws Exception {
        serve("1");
        Activity system = openSystemEntry();
        RecyclerView apps = system.findViewById(R.id.screens_recycler);
        Host.waitUntil("the apps with notifications", () -> Screens.shows(system, apps, "Tasks"));
        // The apps list shows a title and a row for each app with notifications.
        assertTrue(Host.texts(system).containsAll(Arrays.asList("Notifications", "Expenses", "Portal", "Tasks")));

        Activity list = openRowOf(system, apps, "Expenses");
        RecyclerView notifications = list.findViewById(R.id.screens_recycler);
        Host.waitUntil("the read notification", () -> Screens.shows(list, notifications, "Your claim #12 was paid."));
        List<String> texts = Host.texts(list);
        assertTrue(texts.contains("Expenses"));
        // The unread #17 is listed before the read #12.
        assertTrue(texts.indexOf("Your claim #17 was approved.") < texts.indexOf("Your claim #12 was paid."));
    }

    @Test
    public void aNotificationsButtonOpensItsTargetWithTheSessionAndTheNotificationCountsAsRead() throws Exception {
        serve("1");
        Activity system = openSystemEntry();
        RecyclerView apps = system.findViewById(R.id.screens_recycler);
        Host.waitUntil("the apps with notifications", () -> Screens.shows(system, apps, "Expenses"));
        assertEquals("2", unreadOf(apps, "Expenses"));
        Activity list = openRowOf(system, apps, "Expenses");
        RecyclerView notifications = list.findViewById(R.id.screens_recycler);
        Host.waitUntil("the notification", () -> Screens.shows(list, notifications, "View claim"));

        View button = notifications.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.single_btn_lay);
        assertTrue(button.performClick());
        Intent target = Host.nextStarted(list);

        assertEquals(Intent.ACTION_VIEW, target.getAction());
        // The button's address is the server's /r/w page with the current session's sid appended.
        assertEquals(server.getUrl() + "/r/w?cmd=com.evvalio.sz.appext.info&sid=" + PortalEnv.getInstance().getSid(),
                target.getDataString());
        // Polls the data file until the server has recorded alice in m1's readBy.
        Host.waitUntil("m1 read on the server", () -> notification(dataFile, "m1").getJSONArray("readBy").contains("alice"));
        // the list of apps behind counts one unread notification of Expenses less
        Host.waitUntil("Expenses' unread count", () -> "1".equals(unreadOf(apps, "Expenses")));
    }

    @Test
    public void afterANotificationsAjaxButtonRunsItsRowShowsItAsTheServerNowHoldsIt() throws Exception {
        // two unread notifications of Tasks whose button runs an action on the server
        server = Host.startServer(dataFile, data -> {
            data.getJSONObject("login").put("sysMessageShow", "1");
            for (String task : new String[]{"travel", "leave"}) {
                // The JSON uses unquoted keys and single quotes, which fastjson's parser accepts.
                JSONObject m = JSON.parseObject("{appId:'com.evvalio.demo.tasks',appName:'Tasks',msgType:1,to:['alice'],readBy:[]}");
                m.put("id", task);
                m.put("msgTitle", "Approve " + task);
                m.put("msgContent", new JSONObject().fluentPut("notifyContent", "Approve " + task + "?").fluentPut("buttons", JSON.parseArray(
                        "[{name:'Approve',target:'ajax',action:'./jd?cmd=API_CALL_ASLP&aslp=aslp://tasks/approve&params={}'}]")).toString());
                m.put("msgTime", task.equals("travel") ? 1765380000000L : 1765370000000L);
                data.getJSONArray("notifications").add(m);
            }
        });
        Activity list = openNotificationsOf("Tasks", "Approve travel?");
        RecyclerView notifications = list.findViewById(R.id.screens_recycler);
        // the server marks it read (as its action would) before the tap
        PortalApi.markMessageRead(list, "travel", new JsonResultCallback(list));
        Host.waitUntil("travel read on the server", () -> notification(dataFile, "travel").getJSONArray("readBy").contains("alice"));

        assertTrue(notifications.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.single_btn_lay).performClick());
        // After the tap, travel moves under the Read title, behind the unread "Quarterly report
        // due Friday.".
        Host.waitUntil("travel under the Read title, after the unread ones", () -> {
            Screens.laidOut(notifications);
            List<String> texts = Host.texts(list);
            return texts.indexOf("Quarterly report due Friday.") < texts.indexOf("Read") && texts.indexOf("Read") < texts.indexOf("Approve travel?");
        });
        // the row of "Task due", which has no buttons, shows none of a recycled row's
        View taskDue = Host.find(notifications, "Quarterly report due Friday.");
        assertNotNull("no row of Task due", taskDue);
        // The Task due row has no buttons, so its button layout must be GONE even when its view
        // was recycled from a row with buttons.
        assertEquals(View.GONE, notifications.findContainingItemView(taskDue).findViewById(R.id.btn_lay).getVisibility());
    }

    @Test
    public void anAppButtonHandsTheSessionOnlyToOneOfTheUsersApps() throws Exception {
        // two notifications of Tasks whose button opens an app by an address with a sid in it
        server = Host.startServer(dataFile, data -> {
            data.getJSONObject("login").put("sysMessageShow", "1");
            for (String app : new String[]{"reader", "notes"}) {
                JSONObject m = JSON.parseObject("{appId:'com.evvalio.demo.tasks',appName:'Tasks',msgType:1,to:['alice'],readBy:[]}");
                m.put("id", app);
                m.put("msgTitle", "Open " + app);
                m.put("msgContent", new JSONObject().fluentPut("notifyContent", "Open the " + app + "?").fluentPut("buttons", JSON.parseArray(
                        "[{name:'Open',target:'app',action:'" + app + "://open?sid=old'}]")).toString());
                m.put("msgTime", app.equals("reader") ? 1765380000000L : 1765370000000L);
                data.getJSONArray("notifications").add(m);
            }
        });
        // Notes is the older one, so waiting for it means both notifications are shown.
        Activity list = openNotificationsOf("Tasks", "Open the notes?");
        RecyclerView notifications = list.findViewById(R.id.screens_recycler);
        // installed: Notes, one of alice's apps, and a reader, not hers
        for (String app : new String[]{"reader", "notes"}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addDataScheme(app);
            ActivityCordovaWebOpenAppTest.installed(app.equals("notes") ? "com.evvalio.demo.notes" : "com.example.reader", filter);
        }
        ActivityCordovaWebOpenAppTest.notesAdded();

        // The reader is not one of alice's apps: it gets the address as given, old sid and all,
        // and no sid extra.
        Intent reader = opened(list, notifications, "Open the reader?");
        assertEquals("reader://open?sid=old", reader.getDataString());
        assertFalse(reader.hasExtra("sid"));

        Intent notes = opened(list, notifications, "Open the notes?");
        // Notes is one of alice's apps: its sid is replaced by the current one, and the intent
        // names its package and carries the sid as an extra.
        assertEquals("notes://open?sid=" + PortalEnv.getInstance().getSid(), notes.getDataString());
        assertEquals("com.evvalio.demo.notes", notes.getPackage());
        assertEquals(PortalEnv.getInstance().getSid(), notes.getStringExtra("sid"));
    }

    /** What the button of the notification showing the text opens, passing over screens started before. */
    private static Intent opened(Activity list, RecyclerView notifications, String shown) {
        // Lays the list out first so the shown text can be found in a row.
        Screens.laidOut(notifications);
        assertTrue(notifications.findContainingItemView(Host.find(notifications, shown)).findViewById(R.id.single_btn_lay).performClick());
        Host.idle();
        // Skips intents that are not VIEW, such as screens started before the button was tapped,
        // and returns the first VIEW intent.
        while (true) {
            Intent next = Host.nextStarted(list);
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
    }

    /**
     * Returns the unread text of the row with that title, or null when no laid-out row has it.
     */
    static String unreadOf(RecyclerView apps, String title) {
        Screens.laidOut(apps);
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.home_message_title)).getText().toString())) {
                return unread(row);
            }
        }
        return null;
    }

    /** The unread count the row shows, or "" where it shows none. */
    static String unread(View row) {
        TextView unread = row.findViewById(R.id.home_message_unread);
        // A hidden badge reads as "", so a row with no unread shows no count rather than a stale
        // one.
        return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
    }

    @Test
    public void scrollingToTheEndBringsTheAppsOlderReadNotificationsAPageAtATime() throws Exception {
        // 26 read ones of Expenses: more than a page, and other apps' read ones are newer
        serve("1", 25, 5);
        Activity list = openNotificationsOf("Expenses", "Your claim #12 was paid.");
        RecyclerView notifications = list.findViewById(R.id.screens_recycler);

        Host.waitUntil("every notification of Expenses", () -> {
            // Each poll scrolls far past the end, which brings the next page, until the list holds
            // the 2 unread plus the 26 read.
            Screens.laidOut(notifications).scrollBy(0, 100000);
            return notifications.getAdapter().getItemCount() == 2 + 26;
        });
    }

    @Test
    public void aNotificationDeletedFromItsMenuLeavesTheListAndTheServer() throws Exception {
        serve("1", 25, 0);
        Activity list = openNotificationsOf("Expenses", "Your claim #17 was approved.");
        RecyclerView notifications = list.findViewById(R.id.screens_recycler);

        // A long press on the first card, #17 (m1), opens a menu dialog; its delete entry is found
        // by text in that dialog's views.
        notifications.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_card).performLongClick();
        Host.idle();
        TextView delete = textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                list.getString(R.string.portal_conversion_del));
        assertTrue(delete.performClick());

        // deletedBy can be missing until something is deleted, so it is checked for null first.
        Host.waitUntil("m1 deleted on the server", () -> notification(dataFile, "m1").getJSONArray("deletedBy") != null
                && notification(dataFile, "m1").getJSONArray("deletedBy").contains("alice"));
        Host.waitUntil("m1 gone from the list", () -> !Screens.shows(list, notifications, "Your claim #17 was approved."));
        // the next read page, loaded as the list is scrolled to its end, doesn't bring it back
        Host.waitUntil("the last read one", () -> {
            Screens.laidOut(notifications).scrollBy(0, 100000);
            return Screens.shows(list, notifications, "Old notice 24");
        });
        // Scrolling back to the top shows #18 still listed and #17 still gone.
        Screens.laidOut(notifications).scrollBy(0, -100000);
        assertTrue(Screens.shows(list, notifications, "Your claim #18 needs a receipt."));
        assertFalse(Host.texts(list).contains("Your claim #17 was approved."));
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given text
     * exactly, or null.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void withEachAppShownInTheMessagesTabItsRowOpensItsNotifications() throws Exception {
        serve("2");
        Activity home = Screens.home(server);
        Host.click(home, R.id.action_speech);
        RecyclerView conversations = home.findViewById(R.id.list_message);
        // With "2", Expenses has its own row in the messages tab.
        Host.waitUntil("the Expenses row", () -> Screens.shows(home, conversations, "Expenses"));

        Activity list = openRowOf(home, conversations, "Expenses");
        RecyclerView notifications = list.findViewById(R.id.screens_recycler);
        Host.waitUntil("the notification", () -> Screens.shows(list, notifications, "Your claim #17 was approved."));
    }

    /** Logs alice in and taps the system entry of the messages tab; the screen it starts, opened. */
    private Activity openSystemEntry() {
        Activity home = Screens.home(server);
        Host.click(home, R.id.action_speech);
        RecyclerView conversations = home.findViewById(R.id.list_message);
        // Waits for at least one row; the system entry is at position 0.
        Host.waitUntil("the system entry", () -> Screens.laidOut(conversations).getChildCount() > 0);
        conversations.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Screens.open(Host.nextStarted(home), ActivityMessageSystem2.class);
    }

    /** ... then the app's row there; its notifications, opened once they show the text. */
    private Activity openNotificationsOf(String app, String shown) {
        Activity system = openSystemEntry();
        RecyclerView apps = system.findViewById(R.id.screens_recycler);
        Host.waitUntil("the apps with notifications", () -> Screens.shows(system, apps, app));
        Activity list = openRowOf(system, apps, app);
        Host.waitUntil(shown, () -> Screens.shows(list, list.findViewById(R.id.screens_recycler), shown));
        return list;
    }

    private static Activity openRowOf(Activity screen, RecyclerView apps, String title) {
        // Only rows laid out now are scanned; a row whose title matches is tapped, and the started
        // intent must carry an AwsConversation with that title as "message".
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            TextView name = row.findViewById(R.id.home_message_title);
            if (title.equals(name.getText().toString())) {
                row.performClick();
                Intent intent = Host.nextStarted(screen);
                AwsConversation conversation = intent.getParcelableExtra("message");
                assertEquals(title, conversation.getTitle());
                // The intent is then opened as a MessageListActivity.
                return Screens.open(intent, MessageListActivity.class);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The notification as the server's data file now holds it. */
    static JSONObject notification(File dataFile, String id) {
        try {
            // The file is read again on each call, so polling sees the server's latest write.
            JSONObject data = Host.data(dataFile);
            for (Object m : data.getJSONArray("notifications")) {
                if (id.equals(((JSONObject) m).getString("id"))) {
                    return (JSONObject) m;
                }
            }
        } catch (Exception e) {
            // Any read or parse failure becomes an AssertionError, as does a missing id.
            throw new AssertionError(e);
        }
        throw new AssertionError("no notification " + id);
    }
}

/*
 * Tests a group's member management on its settings screen against the stub portal server.
 * groupSettings logs in, opens g1's chat through AwsClient, taps the toolbar action to reach
 * settings and waits for the group info to load. GroupEditNameActivityTest reuses it. Each add or
 * remove goes from a grid tile to a picker, and the picker's result is handed back to settings by
 * hand. The change is then checked both in the server's stored data, read by members, and in the
 * grid. position and member return -1 instead of throwing, so waits can poll them while the grid
 * loads.
 */
package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.common.model.AddMember;
import com.evvalio.byod.portal.modelkit.contact.ContactActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.RemoveMember;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.stubs.portalserver.PortalServer;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A group's members, from its details (GroupSettingActivity): listing them, adding one, removing one, leaving. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends PortalCase {

    /** The group chat's details from the chat's toolbar, with its members shown. */
    private Activity groupSettings() {
        return groupSettings(server, "alice", "alice123");
    }

    /** The group chat's details (its settings) for that user, from the chat's toolbar, loaded. */
    static Activity groupSettings(PortalServer server, String account, String password) {
        Activity home = Host.homePastPrompt(server, account, password);
        // Starts the group conversation the way the app does; the intent this fires from home is
        // resolved and opened as the chat.
        AwsClient.startAwsConversation(home, "g1", "Engineering chat", AwsConversationType.RONG_CONVERSION_GROUP);
        Activity chat = Host.open(ConversationActivityTest.resolved(Host.nextStarted(home)));
        Host.click(chat, R.id.screens_action);
        Activity settings = Host.open(Host.nextStarted(chat));
        TextView name = settings.findViewById(R.id.group_name_text);
        // The name label showing the group's name is the sign that the group info has arrived.
        Host.waitUntil("the group's info", () -> "Engineering chat".equals(name.getText().toString()));
        return settings;
    }

    @Test
    public void theOwnerRemovesAMember() throws Exception {
        Activity settings = groupSettings();
        GridView grid = settings.findViewById(R.id.group_member_group);
        // The remove tile only appears once the members load, so its position is polled until it
        // is no longer -1.
        Host.waitUntil("the remove tile", () -> position(grid.getAdapter(), RemoveMember.class) >= 0);
        int remove = position(grid.getAdapter(), RemoveMember.class);
        // Fires the grid's item click with no view, only the position and id.
        grid.performItemClick(null, remove, remove);
        Host.idle();
        Intent intent = Host.nextStarted(settings);
        Activity del = Host.open(intent);

        ListView members = del.findViewById(R.id.list_child);
        // Tapping alice, the signed-in user, first must leave the count at 0. Only bob's tap then
        // selects anyone, so the result removes bob alone.
        GroupListActivityTest.clickRow(members, member(members.getAdapter(), "alice"));
        assertEquals("the user can't pick themselves", "0", ((TextView) del.findViewById(R.id.count)).getText().toString());
        GroupListActivityTest.clickRow(members, member(members.getAdapter(), "bob"));
        Host.click(del, R.id.ok_button);
        assertTrue(del.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(del).getResultCode());

        // Handing the picker's result to settings is what leads to the removal on the server,
        // which is then awaited rather than assumed.
        shadowOf(settings).receiveResult(intent, shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
        Host.waitUntil("bob out of g1 on the server", () -> !members("g1").contains("bob"));
        // alice stays in g1, so only the picked member was removed.
        assertTrue(members("g1").contains("alice"));
        // The grid updates after the server change, so bob's absence there is awaited too.
        Host.waitUntil("bob out of the grid", () -> member(grid.getAdapter(), "bob") < 0);
    }

    @Test
    public void theOwnerAddsAMember() {
        Activity settings = groupSettings();
        GridView grid = settings.findViewById(R.id.group_member_group);
        Host.waitUntil("the add tile", () -> position(grid.getAdapter(), AddMember.class) >= 0);
        int add = position(grid.getAdapter(), AddMember.class);
        grid.performItemClick(null, add, add);
        Intent intent = Host.nextStarted(settings, MulSelectActivity.class);
        // The current members, alice and bob, are passed to the picker in disSelectBean.
        assertTrue(intent.getStringArrayListExtra("disSelectBean").containsAll(Arrays.asList("alice", "bob")));
        Activity picker = Host.open(intent);

        Host.type(picker, R.id.serchEdit, "carol");
        ((EditText) picker.findViewById(R.id.serchEdit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search results sit in their own list_child inside list_search, apart from the picker's
        // main list that has the same id.
        ListView found = picker.findViewById(R.id.list_search).findViewById(R.id.list_child);
        Host.waitUntil("carol found", () -> member(found.getAdapter(), "carol") >= 0);
        GroupListActivityTest.clickRow(found, member(found.getAdapter(), "carol"));
        Host.click(picker, R.id.ok_button);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(settings).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The add is asynchronous, so both waits are needed: first on the server, then in the
        // grid.
        Host.waitUntil("carol in g1 on the server", () -> members("g1").contains("carol"));
        Host.waitUntil("carol in the grid", () -> member(grid.getAdapter(), "carol") >= 0);
    }

    @Test
    public void allMembersAreListedAndOneOpensTheirCard() {
        Activity settings = groupSettings();
        Host.click(settings, R.id.all_group_lay);
        Activity list = Host.open(Host.nextStarted(settings));
        assertEquals(GroupMemberListActivity.class, list.getClass());
        // The header appends the member count in brackets. g1 has two members, alice and bob, so
        // it reads the all_group_member string followed by (2).
        assertTrue(Host.texts(list).toString(), Host.texts(list).contains(list.getString(R.string.all_group_member) + "(2)"));
        ListView members = list.findViewById(R.id.list_child);
        assertEquals(2, members.getAdapter().getCount());
        GroupListActivityTest.clickRow(members, member(members.getAdapter(), "bob"));

        Intent card = Host.nextStarted(list);
        // A member tap opens ContactActivity for that member, and that screen shows the display
        // name Bob Li.
        assertEquals(ContactActivity.class.getName(), card.getComponent().getClassName());
        Activity contact = Host.open(card);
        assertTrue(Host.texts(contact).toString(), Host.texts(contact).contains("Bob Li"));
    }

    @Test
    public void aMemberLeavesTheGroup() {
        Activity settings = groupSettings(server, "bob", "bob123");
        assertEquals("Leave group", ((TextView) settings.findViewById(R.id.cancel_group_btn)).getText().toString());
        // As bob, the leave only happens after the confirm dialog's positive button is pressed.
        Host.click(settings, R.id.cancel_group_btn);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        Host.waitUntil("the details closed", settings::isFinishing);
        // Leaving finishes settings with result code 1234, not RESULT_OK, and the server's member
        // list loses only bob.
        assertEquals(1234, shadowOf(settings).getResultCode());
        assertFalse(members("g1").contains("bob"));
        assertTrue(members("g1").contains("alice"));
    }

    /**
     * Reads a group's members from the stub server's stored data through Host.data. Parse or cast
     * errors become an AssertionError, and a missing group fails with its id.
     */
    private JSONArray members(String group) {
        try {
            for (Object g : Host.data(data).getJSONArray("groups")) {
                if (group.equals(((JSONObject) g).getString("id"))) {
                    return ((JSONObject) g).getJSONArray("members");
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no group " + group);
    }

    /**
     * Also returns -1 for a null adapter, since the grid may not have one yet while a wait polls
     * it.
     */
    private static int position(ListAdapter adapter, Class<?> type) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches ContactBean items by user id and skips every other item, such as the add and remove
     * tiles; -1 means the member is absent.
     */
    private static int member(ListAdapter adapter, String uid) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContactBean && uid.equals(((ContactBean) item).getUserId())) {
                return i;
            }
        }
        return -1;
    }
}

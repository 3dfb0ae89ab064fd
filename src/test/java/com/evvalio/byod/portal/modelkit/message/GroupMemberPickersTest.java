/*
 * Covers two member pickers that are started directly with a beans extra of group members. The
 * multi-call picker returns every member picked. The mention picker returns the single member
 * tapped. setUp logs alice in first, so she is the current user in both tests. members builds the
 * extra from the stub server's users, and rowOf finds a member's row by user id.
 */
package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.ContactConvertUtils;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking group members: those to call together, and the one to @mention. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberPickersTest extends PortalCase {

    @Before
    public void setUp() throws Exception {
        Host.home(server, "alice", "alice123");
    }

    /** The group's members as the group settings hand them on: the server's users, converted. */
    private static ArrayList<ContactBean> members(String... uids) {
        ArrayList<ContactBean> beans = new ArrayList<>();
        for (String uid : uids) {
            // Each user goes through ContactConvertUtils.contactToChooseBean, so every row's
            // ContactBean carries that user's id and name.
            beans.add(ContactConvertUtils.contactToChooseBean(ConversationActivityTest.user(uid)));
        }
        return beans;
    }

    /**
     * Throws when no row holds a ContactBean with that user id, so a missing member fails at the
     * lookup itself.
     */
    private static int rowOf(ListView list, String uid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContactBean && uid.equals(((ContactBean) item).getUserId())) {
                return i;
            }
        }
        throw new AssertionError("no row of " + uid);
    }

    @Test
    public void picksTheMembersToCall() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MulCallSelectMemberActivity.class);
        intent.putParcelableArrayListExtra("beans", members("bob", "alice", "carol"));
        Activity picker = Host.open(intent);
        ListView list = picker.findViewById(R.id.list_child);
        // All three members are listed, alice included, and OK stays disabled until someone is
        // picked.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(picker.findViewById(R.id.ok_button).isEnabled());

        // Trace of the picks: alice, the current user, is not counted; bob makes 1; carol makes 2;
        // tapping carol again unpicks her, back to 1, the count shown.
        GroupListActivityTest.clickRow(list, rowOf(list, "alice"));
        GroupListActivityTest.clickRow(list, rowOf(list, "bob"));
        GroupListActivityTest.clickRow(list, rowOf(list, "carol"));
        GroupListActivityTest.clickRow(list, rowOf(list, "carol"));
        assertEquals("1", ((TextView) picker.findViewById(R.id.count)).getText().toString());
        Host.click(picker, R.id.ok_button);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result's beans extra holds only the members still picked, here bob alone.
        ArrayList<ContactBean> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("beans");
        assertEquals(1, picked.size());
        assertEquals("bob", picked.get(0).getUserId());
    }

    @Test
    public void picksTheMemberToMention() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MulMentionSelectMemberActivity.class);
        intent.putParcelableArrayListExtra("beans", members("alice", "bob", "carol"));
        // carol is passed as already invited, and tapping her below does not end the picker.
        intent.putStringArrayListExtra("invitedMembers", new ArrayList<>(Arrays.asList("carol")));
        Activity picker = Host.open(intent);
        ListView list = picker.findViewById(R.id.list_child);
        // The rows show display names from the server's users, not user ids.
        assertTrue(Host.texts(picker).containsAll(Arrays.asList("Alice Wang", "Bob Li", "Carol Zhao")));

        GroupListActivityTest.clickRow(list, rowOf(list, "carol"));
        assertFalse(picker.isFinishing());
        // One tap on a member who is not invited ends the picker, with that member in the bean
        // extra.
        GroupListActivityTest.clickRow(list, rowOf(list, "bob"));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ContactBean picked = shadowOf(picker).getResultIntent().getParcelableExtra("bean");
        assertEquals("bob", picked.getUserId());
    }
}

/*
 * Walks the contacts tab's department tree on a Robolectric device against the stub portal server
 * that PortalCase provides. change() adds two departments and a user to the server's data before
 * it serves them. engineering() logs alice in, opens the tab, taps Engineering and opens the
 * ContactChildActivity that the tap starts; the tests then drive lists inside that one activity.
 * Lists fill asynchronously, so each check polls with Host.waitUntil, and the lookups inside the
 * poll are redone on each pass. row, members and clickRow are package-visible and
 * ContactSearchActivityTest reuses them.
 */
package com.evvalio.byod.portal.modelkit.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.widget.CHorizontalView;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.DepartmentBean;
import com.evvalio.byod.portal.modellib.model.GroupBean;
import com.evvalio.byod.portal.modellib.model.PublicServiceBean;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The contacts tab: a department opened from the tab lists its people, one opens their card; a
 * sub-department opens in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactBrowseTest extends PortalCase {

    /** Engineering has a Platform team, with dave in it, and Platform an Infra team. */
    @Override
    protected void change(JSONObject portal) {
        // The true argument keeps the keys in insertion order.
        JSONObject platform = new JSONObject(true);
        platform.put("id", "d1p");
        platform.put("name", "Platform");
        // The tests expect Platform under Engineering, so d1 is Engineering's id in the server's
        // data.
        platform.put("parentId", "d1");
        portal.getJSONArray("departments").add(platform);
        JSONObject infra = new JSONObject(true);
        infra.put("id", "d1pi");
        infra.put("name", "Infra");
        infra.put("parentId", "d1p");
        portal.getJSONArray("departments").add(infra);
        // Dave is copied from the second user, so he keeps that user's other fields; the clone
        // keeps the puts below from changing that user's entry.
        JSONObject dave = (JSONObject) portal.getJSONArray("users").getJSONObject(1).clone();
        dave.put("uid", "dave");
        dave.put("userName", "Dave Sun");
        dave.put("uniqueId", "u-dave");
        dave.put("departmentId", "d1p");
        dave.put("preSpell", "D");
        portal.getJSONArray("users").add(dave);
    }

    /** Engineering, opened from the contacts tab's departments. */
    private Activity engineering() {
        Activity home = Host.homePastPrompt(server, "alice", "alice123");
        Host.click(home, R.id.action_contact);
        ListView departments = home.findViewById(R.id.list_company_department);
        // Department rows arrive after the tab loads, so the click waits until the row is there.
        Host.waitUntil("the Engineering department", () -> row(departments, DepartmentBean.class, "Engineering") >= 0);
        clickRow(departments, row(departments, DepartmentBean.class, "Engineering"));
        // The tap starts a ContactChildActivity; it is opened and returned for the test to drive.
        return Host.open(Host.nextStarted(home, ContactChildActivity.class));
    }

    @Test
    public void aDepartmentListsItsPeopleAndOneOpensTheirCard() {
        Activity child = engineering();
        // members(child) is looked up on each poll, because the list shown can change as levels
        // open.
        Host.waitUntil("Bob in Engineering", () -> row(members(child), ContactBean.class, "Bob Li") >= 0);
        ListView people = members(child);
        assertTrue(Host.texts(child).toString(), Host.texts(child).contains("Engineering"));
        clickRow(people, row(people, ContactBean.class, "Bob Li"));

        Intent card = Host.nextStarted(child);
        assertEquals(ContactActivity.class.getName(), card.getComponent().getClassName());
        // The card gets the tapped person as a ContactBean extra named "ContactBean".
        assertEquals("bob", ((ContactBean) card.getParcelableExtra("ContactBean")).getUserId());
    }

    @Test
    public void aSubDepartmentOpensInItsParentAndListsItsPeople() {
        Activity child = engineering();
        Host.waitUntil("Platform in Engineering", () -> row(members(child), DepartmentBean.class, "Platform") >= 0);
        clickRow(members(child), row(members(child), DepartmentBean.class, "Platform"));

        Host.waitUntil("Dave in Platform", () -> row(members(child), ContactBean.class, "Dave Sun") >= 0);
        // Bob's absence shows that Platform replaced Engineering's list in the same activity
        // rather than starting a new one.
        assertEquals(-1, row(members(child), ContactBean.class, "Bob Li"));
        assertTrue(Host.texts(child).toString(), Host.texts(child).contains("Platform"));

        // two levels down, a tap on Engineering in the bar drops both levels below it
        Host.waitUntil("Infra in Platform", () -> row(members(child), DepartmentBean.class, "Infra") >= 0);
        clickRow(members(child), row(members(child), DepartmentBean.class, "Infra"));
        CHorizontalView bar = child.findViewById(R.id.navBar);
        // Four bar items means the Infra level is open; bar items 1 to 3 are Engineering, Platform
        // and Infra, with one item before them.
        Host.waitUntil("the Infra level", () -> bar.getAdapter().getCount() == 4);
        bar.performItemClick(null, 1, 1);
        Host.waitUntil("Bob in Engineering", () -> row(members(child), ContactBean.class, "Bob Li") >= 0);
        assertEquals(2, bar.getAdapter().getCount());
    }

    @Test
    public void aDepartmentFoundBySearchOpensOverTheFirstLevelAndTheBackIconReturnsToIt() {
        Activity child = engineering();
        Host.waitUntil("Bob in Engineering", () -> row(members(child), ContactBean.class, "Bob Li") >= 0);
        EditText search = child.findViewById(R.id.serchEdit);
        search.setText("Platform");
        // Fires the keyboard's search action on the field, as pressing search on the keyboard
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = child.findViewById(R.id.list_search).findViewById(R.id.list_child);
        Host.waitUntil("Platform found", () -> row(results, DepartmentBean.class, "Platform") >= 0);
        clickRow(results, row(results, DepartmentBean.class, "Platform"));
        Host.waitUntil("Dave in Platform", () -> row(members(child), ContactBean.class, "Dave Sun") >= 0);

        // The back icon pops the searched Platform level and leaves the activity open on
        // Engineering.
        Host.clickBackIcon(child);
        assertFalse(child.isFinishing());
        Host.waitUntil("Bob in Engineering again", () -> row(members(child), ContactBean.class, "Bob Li") >= 0);
    }

    @Test
    public void theGroupsRowReusedForThePublicServicesRowShowsThePublicServices() {
        Activity home = Host.homePastPrompt(server, "alice", "alice123");
        Host.click(home, R.id.action_contact);
        ListView list = home.findViewById(R.id.list_company_department);
        Host.waitUntil("the groups and public services rows", () -> row(list, GroupBean.class) >= 0 && row(list, PublicServiceBean.class) >= 0);
        View groups = list.getAdapter().getView(row(list, GroupBean.class), null, list);
        // Passes the groups row's view as the recycled view for the public services row, so the
        // check covers the adapter rebinding a view that was made for another row type.
        View services = list.getAdapter().getView(row(list, PublicServiceBean.class), groups, list);
        assertNotNull(Host.find(services, "Public services"));
    }

    /** The list of the department shown (the top level's page). */
    static ListView members(Activity screen) {
        return screen.findViewById(R.id.view_container).findViewById(R.id.list_child);
    }

    /** The row of that type whose toString/name is the text, or -1. */
    static int row(ListView list, Class<?> type, String name) {
        // Returns -1 for a missing list or adapter, so waitUntil can poll before the list is set
        // up.
        if (list == null || list.getAdapter() == null) {
            return -1;
        }
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The type check runs before nameOf, so nameOf sees only items of the asked type;
            // every caller asks for ContactBean or DepartmentBean, so its cast holds.
            if (type.isInstance(item) && name.equals(nameOf(item))) {
                return i;
            }
        }
        return -1;
    }

    /** The first row of that type, or -1. */
    private static int row(ListView list, Class<?> type) {
        // The adapter is read again on each pass, and a null adapter ends the loop with -1; unlike
        // the three-argument row, the list itself must not be null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A contact is named by its user name; any other item is cast to DepartmentBean and named by
     * its name.
     */
    private static String nameOf(Object item) {
        if (item instanceof ContactBean) {
            return ((ContactBean) item).getUserName();
        }
        return ((DepartmentBean) item).getName();
    }

    static void clickRow(ListView list, int position) {
        // Builds a fresh row view for the position as the clicked view and takes the id from the
        // adapter, as a real tap would pass them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // Host.idle() runs after the click, before callers look for what the click started.
        Host.idle();
    }
}

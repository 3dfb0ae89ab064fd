/*
 * Searches the contacts from the contacts tab's search text, which starts ContactSearchActivity.
 * Each test logs alice in through searchScreen, types into serchEdit and taps txt_search, then
 * polls the results list nested in list_search. Found departments open inside the search screen,
 * where the test reads them through ContactBrowseTest.members. Row lookup and clicking reuse
 * ContactBrowseTest's static helpers.
 */
package com.evvalio.byod.portal.modelkit.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.DepartmentBean;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching the contacts from the contacts tab's search field. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchActivityTest extends PortalCase {

    /** The search screen, as the tab's search field opens it. */
    private Activity searchScreen() {
        Activity home = Host.homePastPrompt(server, "alice", "alice123");
        Host.click(home, R.id.action_contact);
        // Tapping the tab's search text starts ContactSearchActivity; the started intent is
        // checked to be for that class and then opened.
        Host.click(home, R.id.serchText);
        return Host.open(Host.nextStarted(home, ContactSearchActivity.class));
    }

    @Test
    public void findsAPersonByNameAndOpensTheirCard() {
        Activity search = searchScreen();
        Host.type(search, R.id.serchEdit, "Bob");
        Host.click(search, R.id.txt_search);
        ListView results = search.findViewById(R.id.list_search).findViewById(R.id.list_child);
        Host.waitUntil("Bob found", () -> ContactBrowseTest.row(results, ContactBean.class, "Bob Li") >= 0);
        // The results container becomes visible once results are shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.list_search).getVisibility());
        assertTrue(Host.texts(search).toString(), Host.texts(search).contains("Bob Li"));
        ContactBrowseTest.clickRow(results, ContactBrowseTest.row(results, ContactBean.class, "Bob Li"));

        Intent card = Host.nextStarted(search);
        assertEquals(ContactActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("bob", ((ContactBean) card.getParcelableExtra("ContactBean")).getUserId());
    }

    @Test
    public void aSecondDepartmentFoundOpensOverTheFirstAndTheBackIconReturnsToIt() {
        Activity search = searchScreen();
        // Engineering opens first, then Finance over it; the back icon then pops only Finance and
        // leaves the screen open.
        openFound(search, "Engineering");
        Host.waitUntil("Bob in Engineering", () -> ContactBrowseTest.row(ContactBrowseTest.members(search), ContactBean.class, "Bob Li") >= 0);
        openFound(search, "Finance");
        Host.waitUntil("Carol in Finance", () -> ContactBrowseTest.row(ContactBrowseTest.members(search), ContactBean.class, "Carol Zhao") >= 0);

        Host.clickBackIcon(search);
        assertFalse(search.isFinishing());
        Host.waitUntil("Bob in Engineering again", () -> ContactBrowseTest.row(ContactBrowseTest.members(search), ContactBean.class, "Bob Li") >= 0);
    }

    /** Searches for the department and opens it from the results. */
    private static void openFound(Activity search, String department) {
        // Types the department's name, runs the search and waits until the results list a
        // DepartmentBean of exactly that name, then taps it.
        Host.type(search, R.id.serchEdit, department);
        Host.click(search, R.id.txt_search);
        ListView results = search.findViewById(R.id.list_search).findViewById(R.id.list_child);
        Host.waitUntil(department + " found", () -> ContactBrowseTest.row(results, DepartmentBean.class, department) >= 0);
        ContactBrowseTest.clickRow(results, ContactBrowseTest.row(results, DepartmentBean.class, department));
    }

    @Test
    public void aSearchThatFindsNobodySaysSo() {
        Activity search = searchScreen();
        Host.type(search, R.id.serchEdit, "Zebedee");
        Host.click(search, R.id.txt_search);
        View empty = search.findViewById(R.id.list_search).findViewById(R.id.empty);
        // Visibility of the results container marks the search as done, so the empty view and the
        // empty adapter are checked only after it.
        Host.waitUntil("the empty list", () -> search.findViewById(R.id.list_search).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        ListView results = search.findViewById(R.id.list_search).findViewById(R.id.list_child);
        assertEquals(0, results.getAdapter().getCount());
    }
}

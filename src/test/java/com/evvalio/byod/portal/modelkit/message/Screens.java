/*
 * Holds helpers shared by the message screen tests. They log in, lay a RecyclerView out so its
 * rows exist, check a screen for a text, and open a started intent after checking its target
 * class. Every text check goes through laidOut first. A RecyclerView creates child views only
 * during layout, so without that step its rows and their texts would be missing.
 */
package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvalio.byod.portal.start.Host;
import com.evvalio.stubs.portalserver.PortalServer;

/** What the tests of the message screens share, on top of Host. */
final class Screens {

    /**
     * Only static helpers, so no instance is made.
     */
    private Screens() {
    }

    /**
     * Logs alice in and returns home once it has opened the server's prompt page (which it does
     * after each login), so that the next screen started is the one the test taps to.
     */
    static Activity home(PortalServer server) {
        return Host.homePastPrompt(server, "alice", "alice123");
    }

    /** Whether the screen shows the text, once its list is laid out. */
    static boolean shows(Activity screen, RecyclerView list, String text) {
        // Lays the list out again on every call, so rows bound since the last layout also count
        // when a wait polls this method.
        laidOut(list);
        return Host.texts(screen).contains(text);
    }

    /** Lays the list out as the screen shows it, so that its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        // Measures at a fixed 480 by 1600 with EXACTLY, so the number of rows created depends only
        // on the row heights and not on a window size.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** The screen the intent names, after checking that it is the expected one. */
    static Activity open(Intent intent, Class<? extends Activity> expected) {
        // Fails as soon as the intent targets another screen, instead of opening the wrong
        // activity.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Host.open(intent);
    }
}

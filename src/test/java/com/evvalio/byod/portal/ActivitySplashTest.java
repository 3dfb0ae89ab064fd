/*
 * Checks where the splash sends the user. With no stored session it opens login, and after one
 * successful login the next launch goes straight to home.
 */
package com.evvalio.byod.portal;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash's routing: login without a stored session, home with one. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest extends PortalCase {

    @Test
    public void withoutAStoredSessionTheSplashOpensLogin() {
        assertTrue(Host.launch(a -> { }) instanceof ActivityLogin);
    }

    @Test
    public void afterALoginTheNextLaunchGoesStraightHome() {
        Activity login = Host.launch(a -> { });
        Host.setServer(login, server.getUrl(), a -> { });
        // The successful login leaves behind the session that the next launch reads.
        assertTrue(Host.logIn(login, "alice", "alice123") instanceof ActivityHome);

        // Launching a second time in the same test finds that session and goes to home.
        assertTrue(Host.launch(a -> { }) instanceof ActivityHome);
    }
}

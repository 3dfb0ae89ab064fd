/*
 * Checks the login screen against the local portal server. setUp launches the app and points it at
 * that server, then each test logs in with a different pair of credentials. Host.logIn returns the
 * home activity on success and null otherwise, and the tests then check either the error view or
 * the toast.
 */
package com.evvalio.byod.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in on the login screen against the portal server stand-in, and the login's checks. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest extends PortalCase {

    private Activity login;

    @Before
    public void setUp() throws Exception {
        login = Host.launch(a -> { });
        // Must run before any login, because the server URL set here is where the credentials are
        // sent.
        Host.setServer(login, server.getUrl(), a -> { });
    }

    @Test
    public void theRightPasswordOpensHome() {
        assertTrue(Host.logIn(login, "bob", "bob123") instanceof ActivityHome);
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusalOnLogin() {
        assertNull(Host.logIn(login, "bob", "nope"));
        TextView error = login.findViewById(R.id.error_message);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The message is the server's refusal shown as-is in error_message, and the view is made
        // visible for it.
        assertEquals("Wrong account or password", error.getText().toString());
    }

    @Test
    public void anEmptyAccountIsAskedFor() {
        assertNull(Host.logIn(login, "", "bob123"));
        // An empty account is caught before any request is made, and the screen answers with the
        // login_alert_input_uid toast.
        assertEquals(login.getString(R.string.login_alert_input_uid), Host.toast());
    }

    @Test
    public void anEmptyPasswordIsAskedFor() {
        assertNull(Host.logIn(login, "bob", ""));
        // An empty password is caught in the same way, with the login_alert_input_pwd toast.
        assertEquals(login.getString(R.string.login_alert_input_pwd), Host.toast());
    }
}

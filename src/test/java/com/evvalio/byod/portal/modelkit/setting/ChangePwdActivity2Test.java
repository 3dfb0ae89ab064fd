/*
 * Walks home, the settings tab and the security screen to the change-password screen, then fills
 * its three fields and taps OK. A matching new password goes to the test server. The test checks
 * the success toast, the password in the server's data and the one LoginApi remembers. A differing
 * confirmation is refused at once with a toast. A wrong old password is refused by the server,
 * which leaves the screen open and the stored password unchanged.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modellib.LoginApi;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the login password from the security screen of the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivity2Test extends PortalCase {

    @Test
    public void theServerTakesTheNewPasswordAndTheAppKeepsIt() throws Exception {
        Activity change = open();

        fill(change, "alice123", "alice456", "alice456");
        // The request is asynchronous, so the test waits for the screen to finish instead of
        // checking straight after the click.
        Host.waitUntil("the server's answer", change::isFinishing);

        assertEquals(change.getString(R.string.set_pwd_succ), Host.toast());
        assertEquals("alice456", SettingsTab.user(data, "alice").getString("password"));
        assertEquals("alice456", LoginApi.getPassword());
    }

    @Test
    public void aWrongOldPasswordIsRefusedByTheServerAndAMistypedConfirmationIsNotSent() throws Exception {
        Activity change = open();

        fill(change, "alice123", "alice456", "alice457");
        // Read straight after the click with no waiting, which shows the mismatch is caught on the
        // device before any answer could come.
        assertEquals(change.getString(R.string.pwd_not_same), Host.toast());

        fill(change, "nope", "alice456", "alice456");
        Host.waitUntil("the server's answer", () -> Host.toast() != null);
        assertEquals("The old password is wrong", Host.toast());
        assertFalse(change.isFinishing());
        assertEquals("alice123", SettingsTab.user(data, "alice").getString("password"));
    }

    /** Home, settings tab, security, change password. */
    private Activity open() {
        Activity home = SettingsTab.open(server, "alice", "alice123");
        Activity safe = SettingsTab.row(home, R.id.safe_lay);
        // Row 1 of the security screen is the change-password entry; performClick must find a
        // listener.
        assertTrue(((ViewGroup) safe.findViewById(R.id.screens_rows)).getChildAt(1).performClick());
        return Host.open(Host.nextStarted(safe));
    }

    private static void fill(Activity change, String old, String password, String confirm) {
        Host.type(change, R.id.screens_edit1, old);
        Host.type(change, R.id.screens_edit2, password);
        Host.type(change, R.id.screens_edit3, confirm);
        // Clearing the toasts before each click means the toast read afterwards, and the wait on a
        // non-null toast, see only what this attempt produced.
        ShadowToast.reset();
        Host.click(change, R.id.screens_ok);
    }
}

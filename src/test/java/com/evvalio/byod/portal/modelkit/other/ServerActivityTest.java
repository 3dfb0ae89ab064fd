/*
 * Covers the server address screen. A valid stub portal URL entered from login becomes the domain
 * PreferenceHelper returns. An address with a trailing slash is refused with a toast, which keeps
 * the screen open and the previously saved domain unchanged.
 */
package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server screen: the address typed there becomes the app's server address. */
@RunWith(RobolectricTestRunner.class)
public class ServerActivityTest extends PortalCase {

    @Test
    public void theAddressSavedFromLoginsServerScreenIsTheAppsServer() {
        Activity login = Host.launch(a -> { });
        Host.setServer(login, server.getUrl(), a -> { });
        assertEquals(server.getUrl(), PreferenceHelper.getDomain(login));
    }

    @Test
    public void anAddressEndingInASlashIsRefused() {
        // A known domain is stored first, so the refusal can be shown to leave it in place.
        PreferenceHelper.setDomain(RuntimeEnvironment.getApplication(), "https://portal.example/portal");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerActivity.class);
        Activity screen = Host.open(intent);
        // The typed address is the live stub URL plus a slash, so only the trailing slash differs
        // from an accepted address.
        Host.type(screen, R.id.edit_server, server.getUrl() + "/");
        Host.click(screen, R.id.right_btn);

        // The refusal toast is the portal_serveraddress_tip1 string.
        assertEquals(screen.getString(R.string.portal_serveraddress_tip1), Host.toast());
        assertFalse(screen.isFinishing());
        assertEquals("https://portal.example/portal", PreferenceHelper.getDomain(screen));
    }
}

/*
 * Drives the VPN settings screen: a name and password are typed and the change-server button is
 * tapped. The test then waits for the VPN library's welcome toast and checks that its query status
 * returns 2. It does not extend PortalCase, so it sets up the device itself with Host.device().
 */
package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.garsadex.ssl.GarsadexAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The VPN server settings: logging in to the VPN with a name and password. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigActivityTest {

    @Test
    public void aNameAndPasswordLogInToTheVpn() {
        Host.device();
        // no first-commit screen starts it: its plain intent, as the manifest registers it
        Activity screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), ServerConfigActivity.class));
        Host.type(screen, R.id.vpn_name, "alice");
        Host.type(screen, R.id.vpn_pwd, "vpn-secret");
        // Clears earlier toasts, so the wait below can match only a toast raised by this login.
        ShadowToast.reset();
        Host.click(screen, R.id.btn_change_server);

        // The login completes asynchronously, hence the polling on the toast text.
        Host.waitUntil("the VPN's login", () -> "welcome to garsadex sslvpn!".equals(Host.toast()));
        assertEquals(2, GarsadexAuth.getInstance().vpnQueryStatus());
    }
}

// Stand-in for the VPN SDK's tunnel controller (com.garsadex.ssl.easyl3vpn.L3vpnController): the
// session keeper's messages go to the app's IVpnDelegate through GarsadexAuth.
package com.garsadex.ssl.easyl3vpn;

import com.garsadex.ssl.GarsadexAuth;

public class L3vpnController {

    private static final L3vpnController INSTANCE = new L3vpnController();

    public static L3vpnController getInstance() {
        return INSTANCE;
    }

    /** The gateway shut the session down: the app hears vpnCallback(result, 0), e.g. -5 relogin. */
    public void sendReloginMessage(int result) {
        GarsadexAuth.getInstance().relogin(result);
    }

    /** The gateway replaced the session id: the app hears reloginCallback(result, status). */
    public void sendNewSession(int result) {
        GarsadexAuth.getInstance().newSession(result);
    }
}

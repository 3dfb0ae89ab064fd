// Stand-in for the VPN SDK's delegate interface (com.garsadex.ssl.IVpnDelegate): the screens that
// start the VPN implement it and GarsadexAuth reports init, login, logout and relogin results here.
package com.garsadex.ssl;

public interface IVpnDelegate {

    /** result: 1 init ok, -2 init failed, 2 auth ok (authType 17 auth done, 100 tunnel up), -1 auth failed, 3 logged out, -5 relogin. */
    void vpnCallback(int result, int authType);

    void vpnRndCodeCallback(byte[] img);

    void reloginCallback(int result, int status);
}

// Stand-in for the VPN SDK's tunnel service (com.garsadex.ssl.l3vpn.service.SvpnServiceManager).
// No tunnel is built; it only keeps whether the tunnel is meant to run.
package com.garsadex.ssl.l3vpn.service;

public class SvpnServiceManager {

    private static final SvpnServiceManager INSTANCE = new SvpnServiceManager();

    private volatile boolean mRunning;

    public static SvpnServiceManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        mRunning = true;
    }

    public void stopThread() {
        mRunning = false;
    }
}

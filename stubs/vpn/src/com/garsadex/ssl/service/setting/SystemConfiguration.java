// Stand-in for the VPN SDK's configuration store (com.garsadex.ssl.service.setting.SystemConfiguration):
// the gateway address set by GarsadexAuth.vpnInit, the session id of the last login and the TLS
// cipher suite the auth requests ask for (null: the platform's default suites).
package com.garsadex.ssl.service.setting;

public class SystemConfiguration {

    private static final SystemConfiguration INSTANCE = new SystemConfiguration();

    private volatile VpnInfo mVpnInfo;
    private volatile String mSessionId;
    private volatile String mAuthCipher;

    public static SystemConfiguration getInstance() {
        return INSTANCE;
    }

    public VpnInfo getVpnInfo() {
        return mVpnInfo;
    }

    public void setVpnInfo(VpnInfo vpnInfo) {
        mVpnInfo = vpnInfo;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getAuthCipher() {
        return mAuthCipher;
    }

    public static class VpnInfo {
        private final String mHost;
        private final int mPort;

        public VpnInfo(String host, int port) {
            mHost = host;
            mPort = port;
        }

        public String getHost() {
            return mHost;
        }

        public int getPort() {
            return mPort;
        }
    }
}

// Stand-in for the VPN SDK's base of the gateway auth steps (com.garsadex.ssl.service.auth.Authentication).
// A step posts its request in doRequestAuth and reads the reply in parseSubResult; auth() runs the
// two and leaves mResult 1 (passed) or 0 (failed) with mMessage telling why.
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.ssl.service.setting.SettingManager;

public abstract class Authentication {

    protected int mResult;
    protected String mMessage = "";
    private final int mAuthType;

    protected Authentication(int authType) {
        mAuthType = authType;
    }

    /** Posts the step's request to the gateway at url; returns the reply, or null when it failed. */
    protected abstract String doRequestAuth(String url, Bundle param);

    /** Reads a reply the gateway gave; a step that finds it refused sets mResult 0 and mMessage. */
    protected void parseSubResult(String reply) {
    }

    public int auth(String url, Bundle param) {
        String reply = doRequestAuth(url, param);
        if (reply == null) {
            mResult = 0;
            mMessage = "the gateway did not answer";
        } else {
            mResult = 1;
            mMessage = "";
            parseSubResult(reply);
        }
        return mResult;
    }

    /** The gateway address set by GarsadexAuth.vpnInit, e.g. "https://10.0.0.1:443". */
    protected String getBaseUrl() {
        Object host = SettingManager.getInstance().getGlobalValue("global_host");
        return host == null ? "" : host.toString();
    }

    protected String getUrlSuffix() {
        return "?authtype=" + mAuthType;
    }
}

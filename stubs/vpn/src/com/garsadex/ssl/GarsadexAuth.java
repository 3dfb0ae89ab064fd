// Stand-in for the VPN SDK's entry point (com.garsadex.ssl.GarsadexAuth). No tunnel backs it:
// vpnInit, vpnLogin and vpnLogout check what they are given, keep the state a gateway would report
// (initialised, logged in, session id) and answer through IVpnDelegate on the main thread.
package com.garsadex.ssl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class GarsadexAuth {

    private static final int STATUS_NONE = 0;
    private static final int STATUS_INIT = 1;
    private static final int STATUS_AUTH = 2;

    private static final GarsadexAuth INSTANCE = new GarsadexAuth();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mLoginParams = new HashMap<String, String>();
    private IVpnDelegate mDelegate;
    private Context mContext;
    private int mModule;
    private int mStatus = STATUS_NONE;
    private String mError = "";

    public static GarsadexAuth getInstance() {
        return INSTANCE;
    }

    /** module 1 authenticates only; module 2 also reports the (absent) L3VPN tunnel as up. */
    public synchronized void init(Application application, Context context, IVpnDelegate delegate, int module)
            throws SFException {
        if (application == null || delegate == null) {
            throw new SFException("application and delegate are required");
        }
        if (module != 1 && module != 2) {
            throw new SFException("unknown auth module " + module);
        }
        mContext = application;
        mDelegate = delegate;
        mModule = module;
    }

    public synchronized void setDelegate(IVpnDelegate delegate) {
        mDelegate = delegate;
    }

    public synchronized void setLoginParam(String key, String value) {
        mLoginParams.put(key, value);
    }

    /** host is the gateway's IPv4 address as VpnCommon.ipToLong gives it. */
    public synchronized boolean vpnInit(long host, int port) {
        if (mContext == null) {
            mError = "init has not been called";
            return false;
        }
        if (host <= 0 || host > 0xffffffffL || port <= 0 || port > 65535) {
            mError = "invalid gateway address";
            post(-2, 0);
            return false;
        }
        String ip = ((host >> 24) & 0xff) + "." + ((host >> 16) & 0xff) + "." + ((host >> 8) & 0xff) + "." + (host & 0xff);
        SystemConfiguration.getInstance().setVpnInfo(new SystemConfiguration.VpnInfo(ip, port));
        SettingManager.getInstance().setGlobalValue("global_host", "https://" + ip + ":" + port);
        if (mStatus == STATUS_NONE) {
            mStatus = STATUS_INIT;
        }
        mError = "";
        post(1, 0);
        return true;
    }

    /** Only name/password auth (1) is offered; the name and password come from setLoginParam. */
    public synchronized boolean vpnLogin(int authType) {
        if (mStatus == STATUS_NONE) {
            mError = "vpnInit has not succeeded";
            return false;
        }
        if (authType != 1) {
            mError = "auth type " + authType + " is not offered";
            post(-1, authType);
            return false;
        }
        if (TextUtils.isEmpty(mLoginParams.get("NamePasswordAuth.name"))
                || TextUtils.isEmpty(mLoginParams.get("NamePasswordAuth.password"))) {
            mError = "user name or password is empty";
            post(-1, authType);
            return true;
        }
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder session = new StringBuilder();
        for (byte b : bytes) {
            session.append(String.format("%02x", b));
        }
        SystemConfiguration.getInstance().setSessionId(session.toString());
        SettingManager.getInstance().set("twfid.twfid", session.toString());
        mStatus = STATUS_AUTH;
        mError = "";
        post(2, 17);
        if (mModule == 2) {
            post(2, 100);
        }
        return true;
    }

    public synchronized boolean vpnLogout() {
        if (mStatus != STATUS_AUTH) {
            return false;
        }
        endSession();
        post(3, 0);
        return true;
    }

    public synchronized int vpnQueryStatus() {
        return mStatus;
    }

    public synchronized String vpnGeterr() {
        return mError;
    }

    /** The stand-in has no password policy of its own, so the prompt is the error text itself. */
    public String getPasswordSafePolicyPrompt(String error) {
        return error;
    }

    public synchronized int getModuleUsed() {
        return mModule;
    }

    /** No SMS step is offered, so there is no phone number and no count down. */
    public String getSmsPhoneNum() {
        return "";
    }

    public String getSmsCountDown() {
        return "";
    }

    /** The stand-in starts no screens of its own, so no result is meant for it. */
    public void onActivityResult(int requestCode, int resultCode) {
    }

    /** For the SDK's own classes: the gateway ended the session and asks for a new login. */
    public synchronized void relogin(int result) {
        if (mStatus == STATUS_AUTH) {
            endSession();
        }
        post(result, 0);
    }

    /** For the SDK's own classes: the gateway handed out a new session id. */
    public synchronized void newSession(final int result) {
        final IVpnDelegate delegate = mDelegate;
        final int status = mStatus;
        if (delegate != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.reloginCallback(result, status);
                }
            });
        }
    }

    private void endSession() {
        mStatus = STATUS_INIT;
        SystemConfiguration.getInstance().setSessionId(null);
        SettingManager.getInstance().set("twfid.twfid", null);
    }

    private void post(final int result, final int authType) {
        final IVpnDelegate delegate = mDelegate;
        if (delegate == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                delegate.vpnCallback(result, authType);
            }
        });
    }
}

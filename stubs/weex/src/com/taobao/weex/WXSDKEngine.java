// Stand-in for the Weex engine (com.taobao.weex.WXSDKEngine). There is no JS framework to reload:
// reload announces a reloaded framework ("js_framework_reload" local broadcast) at once, so the
// pages render again.
package com.taobao.weex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;

public class WXSDKEngine {

    private static volatile Context sContext;
    private static volatile IActivityNavBarSetter sNavBarSetter;

    public static void initialize(Application application) {
        // Only the application is kept here, unlike Weex, whose initialize also loads its native
        // library and JS framework.
        sContext = application;
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sNavBarSetter = setter;
    }

    public static void reload() {
        Context context = sContext;
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("js_framework_reload"));
        }
    }
}

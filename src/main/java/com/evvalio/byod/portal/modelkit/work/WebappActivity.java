/*
 * Uses an empty FrameLayout as the whole screen and passes it to a WebappModeListener together
 * with the app id and arguments. The app id comes from its extra or, failing that, from the last
 * path segment of the base path; without either the screen closes at once. Cookie parts are set
 * for the portal domain before the listener is created.
 */
package com.evvalio.byod.portal.modelkit.work;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import com.evvalio.byod.portal.modelkit.common.listener.WebappModeListener;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.util.PortalEnv;

import java.io.File;

import io.dcloud.common.DHInterface.ICore;

/**
 * Runs an installed H5+ app (by "appId", or by its folder "appBasePath") full screen through
 * WebappModeListener, with the launch arguments "args" and the portal's web "cookie".
 */
public class WebappActivity extends BaseActivity {

    private FrameLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        setContentView(rootView);
        String appId = getIntent().getStringExtra("appId");
        if (TextUtils.isEmpty(appId) && getIntent().hasExtra("appBasePath")) {
            // A base path of /data/apps/demo gives demo, and File drops a trailing slash, so
            // /data/apps/demo/ gives demo too.
            appId = new File(getIntent().getStringExtra("appBasePath")).getName();
        }
        if (TextUtils.isEmpty(appId)) {
            finish();
            return;
        }
        String cookie = getIntent().getStringExtra("cookie");
        if (!TextUtils.isEmpty(cookie)) {
            String domain = PortalEnv.getInstance().getDomain(this);
            // Splits the cookie extra on semicolons and sets each non-blank part, trimmed, on its
            // own: "a=1; b=2" sets "a=1" and then "b=2".
            for (String part : cookie.split(";")) {
                if (!TextUtils.isEmpty(part.trim())) {
                    CookieManager.getInstance().setCookie(domain, part.trim());
                }
            }
        }
        String args = getIntent().getStringExtra("args");
        // A missing args extra is passed on as an empty string.
        WebappModeListener listener = new WebappModeListener(this, rootView, appId, args == null ? "" : args);
        // The H5+ core is in process: it is ready as soon as the screen is.
        ICore core = new ICore() {
        };
        // Calls onCoreReady and then onCoreInitEnd, both with the same empty core object.
        listener.onCoreReady(core);
        listener.onCoreInitEnd(core);
    }
}

package com.evvalio.byod.portal.modelkit.setting;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.stubs.portalserver.PortalServer;

import java.io.File;

/**
 * What the tests of the settings screens share: a portal server stand-in whose data can be read
 * back, and the way to them, the home screen's settings tab after logging in.
 */
public final class SettingsTab {

    private SettingsTab() {
    }

    /** The user's record in the server's data. */
    public static JSONObject user(File data, String uid) throws Exception {
        for (Object user : Host.data(data).getJSONArray("users")) {
            if (uid.equals(((JSONObject) user).getString("uid"))) {
                return (JSONObject) user;
            }
        }
        throw new AssertionError("no user " + uid);
    }

    /** Launches the app, sets the server, logs in and picks the home screen's settings tab. */
    public static Activity open(PortalServer server, String account, String password) {
        Activity home = Host.homePastPrompt(server, account, password);
        Host.click(home, R.id.action_settings);
        return home;
    }

    /** Taps a row of the settings tab and opens the screen it starts. */
    public static <T extends Activity> T row(Activity home, int id) {
        Host.click(home, id);
        return Host.open(Host.nextStarted(home));
    }
}

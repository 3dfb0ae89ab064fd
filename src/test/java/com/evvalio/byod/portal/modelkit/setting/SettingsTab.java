package com.evvalio.byod.portal.modelkit.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.stubs.portalserver.PortalServer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * What the tests of the settings screens share: a portal server stand-in whose data can be read
 * back, and the way to them, the home screen's settings tab after logging in.
 */
public final class SettingsTab {

    private SettingsTab() {
    }

    /** The server stand-in on a copy of its bundled data in the file, which it writes each change to. */
    public static PortalServer startServer(File data) throws Exception {
        try (InputStream in = PortalServer.class.getClassLoader().getResourceAsStream("portal-data.json")) {
            Files.copy(in, data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PortalServer server = new PortalServer(data);
        server.start(0);
        return server;
    }

    /** What the server now holds. */
    public static JSONObject data(File data) throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    /** The user's record in the server's data. */
    public static JSONObject user(File data, String uid) throws Exception {
        for (Object user : data(data).getJSONArray("users")) {
            if (uid.equals(((JSONObject) user).getString("uid"))) {
                return (JSONObject) user;
            }
        }
        throw new AssertionError("no user " + uid);
    }

    /** Launches the app, sets the server, logs in and picks the home screen's settings tab. */
    public static Activity open(PortalServer server, String account, String password) {
        Activity login = Host.launch(a -> { });
        Host.setServer(login, server.getUrl(), a -> { });
        Activity home = Host.logIn(login, account, password);
        if (home == null) {
            throw new AssertionError("login failed: " + Host.toast());
        }
        Host.click(home, R.id.action_settings);
        // what the home screen started on its own is behind us
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        return home;
    }

    /** Taps a row of the settings tab and opens the screen it starts. */
    public static <T extends Activity> T row(Activity home, int id) {
        Host.click(home, id);
        return Host.open(Host.nextStarted(home));
    }
}

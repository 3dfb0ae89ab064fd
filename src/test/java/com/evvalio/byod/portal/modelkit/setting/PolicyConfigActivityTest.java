/*
 * Turns device management on in the server's config and makes the app an active device admin on
 * the shadow policy manager. It logs in and waits until home has stored the policies. policies
 * opens the policy list from the device screen's action. openEntry clicks a position and opens the
 * activity it started. The tests compare the visible texts with what the server sent for the
 * Wi-Fi, password and restriction entries. One test restarts the server with a restrictions
 * payload added to the first policy.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PreferenceHelper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device policies: with device management on, home installs the server's policies after login;
 * the device screen's action lists them, and each entry shows its details as the server sent them.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyConfigActivityTest extends PortalCase {

    @Override
    protected void change(JSONObject portal) {
        portal.getJSONObject("config").put("mdmEnabled", true);
    }

    @Before
    public void setUp() throws Exception {
        // the user made the app a device admin when asked
        DevicePolicyManager manager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Registering ReceiverAdmin as the active admin on the shadow manager means the app counts
        // as a device admin with no prompt shown.
        shadowOf(manager).setActiveAdmin(new ComponentName(app, ReceiverAdmin.class));
    }

    /** Logs in, waits for home to install the policies and opens the device policies screen. */
    private ListView policies() {
        Activity home = SettingsTab.open(server, "alice", "alice123");
        // Home installs the policies in the background after login, so the device screen is opened
        // only once they are stored.
        Host.waitUntil("the policies installed", () -> PreferenceHelper.getPolicies(app) != null);
        Activity device = SettingsTab.row(home, R.id.device_lay);
        Host.click(device, R.id.screens_action);
        Activity screen = Host.open(Host.nextStarted(device, PolicyConfigActivity.class));
        ListView list = screen.findViewById(R.id.list);
        Host.waitUntil("the policies listed", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private Activity openEntry(ListView list, int position) {
        // The list's context is the policy screen, which is the activity that starts the entry's
        // screen.
        Activity screen = (Activity) list.getContext();
        // performItemClick with a null view, and the position as the id, calls the list's item
        // click listener directly.
        list.performItemClick(null, position, position);
        return Host.open(Host.nextStarted(screen));
    }

    @Test
    public void listsTheInstalledPoliciesAndShowsTheirWifiAsTheServerSentIt() throws Exception {
        ListView list = policies();
        Host.idle();

        // each installed policy gives a password and a restriction entry, then one Wi-Fi entry
        assertEquals(Arrays.asList("Device policies", "Password policy", "Password policy", "Restriction policy",
                "Restriction policy", "Wi-Fi policy"), Host.texts((Activity) list.getContext()));
        // The header text is not a list item, so the items run password, password, restriction,
        // restriction, Wi-Fi, and position 4 is the Wi-Fi entry.
        Activity wifi = openEntry(list, 4);
        assertEquals(PolicyWifiActivity.class, wifi.getClass());
        assertEquals(Arrays.asList("Wi-Fi", "EvvalioOffice", "WPA"), Host.texts(wifi));
    }

    @Test
    public void showsAPasswordPolicyAsTheServerSentIt() {
        Activity password = openEntry(policies(), 0);

        assertEquals(PolicyPasswordActivity.class, password.getClass());
        assertEquals(Arrays.asList("Password policy", "Letters and digits required", "Yes", "Minimum length", "6",
                "Auto-lock after", "5 minutes", "Maximum failed attempts", "5"), Host.texts(password));
    }

    @Test
    public void showsAPolicysRestrictionsAsTheServerSentThem() throws Exception {
        // The server built for the test is stopped and replaced, so login reads the changed data.
        // The replacement sets mdmEnabled again because it is built with its own change function.
        server.stop();
        server = Host.startServer(data, portal -> {
            portal.getJSONObject("config").put("mdmEnabled", true);
            JSONObject restrictions = new JSONObject();
            restrictions.put("PayloadType", "com.apple.applicationaccess");
            restrictions.put("PayloadUUID", "res-0001");
            restrictions.put("allowCamera", true);
            ((JSONObject) portal.getJSONArray("policies").get(0)).getJSONArray("payloads").add(restrictions);
        });

        // the password policy's restriction entry: its camera allowed; root is not, as one policy refuses it
        Activity restriction = openEntry(policies(), 2);

        assertEquals(PolicyRestrictionActivity.class, restriction.getClass());
        assertEquals(Arrays.asList("Restrictions", "Camera allowed", "Yes", "Root allowed", "No"), Host.texts(restriction));
    }
}

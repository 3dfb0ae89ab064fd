/*
 * Opens the device screen from the settings tab. It checks that the screen shows the device model
 * and the asset type label the stub server registered, and that the toolbar action starts
 * PolicyConfigActivity. It also checks that unregistering, once the dialog is confirmed, starts
 * login and leaves the device's record on the stub server with registered set to false.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.evvalio.byod.portal.ActivityLogin;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PortalEnv;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device screen of the settings tab: what the device is, and unregistering it. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySetting2Test extends PortalCase {

    @Test
    public void showsTheDeviceAsTheServerRegisteredItAndLeadsOnToItsPolicies() {
        Activity home = SettingsTab.open(server, "alice", "alice123");
        Activity device = SettingsTab.row(home, R.id.device_lay);

        List<String> texts = Host.texts(device);
        // Build.MODEL is the model the test runtime reports; the screen must list it.
        assertTrue(texts.toString(), texts.contains(Build.MODEL));
        // the server registers the device as a personal one (asset type 1)
        assertTrue(texts.toString(), texts.contains("个人"));

        // the toolbar's action leads on to the device policies
        Host.click(device, R.id.screens_action);
        assertEquals(PolicyConfigActivity.class.getName(), Host.nextStarted(device).getComponent().getClassName());
    }

    @Test
    public void unregisteringTheDeviceLeavesItUnregisteredOnTheServerAndOpensLogin() throws Exception {
        Activity home = SettingsTab.open(server, "alice", "alice123");
        Activity device = SettingsTab.row(home, R.id.device_lay);

        Host.click(device, R.id.btnUnregistered);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.nextStarted(home, ActivityLogin.class);

        String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
        // The server record is looked up by the device id the portal environment holds.
        assertFalse(Host.data(data).getJSONObject("devices").getJSONObject(deviceId).getBooleanValue("registered"));
    }
}

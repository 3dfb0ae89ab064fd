/*
 * Sends push broadcasts, limited to the app's own package, after logging alice in, and checks
 * three effects. A new token starts TimerRequestToken, which stores it locally and in the stub
 * server's device record, while a repeat of the same token starts nothing. An alert message posts
 * a notification whose tap clears it and starts ActivitySplash. A Lock command is acknowledged to
 * the server each time, but locks the keyguard only once ReceiverAdmin is an active device admin.
 * device() reads one field of this device's record from the stub server's data.
 */
package com.evvalio.byod.portal.modelkit.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evvalio.byod.portal.ActivitySplash;
import com.evvalio.byod.portal.modelkit.common.service.TimerRequestToken;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** Pushes reaching a logged-in device: its push token, an alert shown and tapped, a remote command. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPushReceiverTest extends PortalCase {

    @Before
    public void setUp() throws Exception {
        Host.home(server, "alice", "alice123");
    }

    private void push(String action, Intent intent) {
        // setPackage limits delivery to this app's receivers; idling runs onReceive before the
        // caller checks the results.
        app.sendBroadcast(intent.setAction(action).setPackage(app.getPackageName()));
        Host.idle();
    }

    private String device(String key) throws Exception {
        // The record is keyed by the device id the portal environment holds for this login.
        return Host.data(data).getJSONObject("devices").getJSONObject(PortalEnv.getInstance().getDevice().getDeviceId()).getString(key);
    }

    @Test
    public void aNewTokenReachesTheServerOnce() throws Exception {
        // Drains the services started during login, so the next one read is the one the token push
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        push("com.huawei.hms.push.TOKEN", new Intent().putExtra("token", "hms-token-1"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TimerRequestToken.class.getName(), start.getComponent().getClassName());
        // Robolectric records started services without running them, so the test builds
        // TimerRequestToken from the recorded intent and runs onStartCommand itself, with flags 0
        // and start id 1.
        Robolectric.buildService(TimerRequestToken.class, start).create().startCommand(0, 1);

        // The upload is answered asynchronously, so the stored preference is polled before the
        // server record is read.
        Host.waitUntil("the token stored", () -> "hms-token-1".equals(PreferenceHelper.getHuaweipushtoken(app)));
        assertEquals("hms-token-1", device("hmsToken"));
        // the same token again starts no upload
        push("com.huawei.hms.push.TOKEN", new Intent().putExtra("token", "hms-token-1"));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void anAlertIsNotifiedAndItsTapBringsTheAppBack() throws Exception {
        String alert = "{\"type\":\"alert\",\"content\":\"Expense report approved\",\"notificationId\":\"n9\"}";
        // The message body is JSON naming type, content and notificationId, sent as UTF-8 bytes
        // under msg.
        push("com.huawei.hms.push.MESSAGE", new Intent().putExtra("msg", alert.getBytes(StandardCharsets.UTF_8)));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Expense report approved", shadowOf(notification).getContentText().toString());

        // Drains earlier activity starts, so the next one read comes from the notification's tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // Sending the content PendingIntent stands in for the user's tap.
        notification.contentIntent.send();
        Host.idle();
        assertEquals(0, shadowOf(manager).size());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitySplash.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aLockCommandIsAcknowledgedAndLocksOnlyAnActiveAdmin() throws Exception {
        DevicePolicyManager policyManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ShadowDevicePolicyManager shadow = shadowOf(policyManager);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        String lock = "{\"command\":\"Lock\",\"cmdId\":\"c1\"}";

        push("com.huawei.hms.push.MESSAGE", new Intent().putExtra("msg", lock.getBytes(StandardCharsets.UTF_8)));
        // The acknowledgement reaches the server asynchronously. device() throws checked
        // exceptions, which the lambda rethrows as an AssertionError so that a failure ends the
        // wait.
        Host.waitUntil("the command acknowledged", () -> {
            try {
                return "c1".equals(device("lastCommand"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // With no active admin yet, the command is acknowledged but the device stays unlocked.
        assertFalse(keyguard.isDeviceLocked());

        shadow.setActiveAdmin(new ComponentName(app, ReceiverAdmin.class));
        // The same command again, now with ReceiverAdmin active, must lock the device.
        push("com.huawei.hms.push.MESSAGE", new Intent().putExtra("msg", lock.getBytes(StandardCharsets.UTF_8)));
        assertTrue(keyguard.isDeviceLocked());
    }
}

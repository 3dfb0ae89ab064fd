package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The security check: what fails is shown and reported to the server, with a way to mend it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCheckActivityTest extends PortalCase {

    @Test
    public void aMissingScreenLockIsReportedAndLeadsToSettingOne() throws Exception {
        Host.homePastPrompt(server, "alice", "alice123");
        // the login checks the device too, and its report comes when it comes: the screen's is the next one
        String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
        Host.waitUntil("the login's check reported", () -> device(deviceId).containsKey("securityCheck"));
        long loginCheck = device(deviceId).getJSONObject("securityCheck").getLongValue("time");
        // an active device admin on a device with no sufficient screen lock; the installed policy
        // allows root, so whether this machine is rooted does not count
        DevicePolicyManager manager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(manager).setActiveAdmin(new ComponentName(app, ReceiverAdmin.class));
        shadowOf(manager).setActivePasswordSufficient(false);
        PreferenceHelper.setPolicies(app, "[{\"id\":\"pol-wifi\",\"name\":\"wifi\",\"allowRoot\":true}]");

        Activity check = Host.open(new Intent(app, SecurityCheckActivity.class));
        TextView title = check.findViewById(R.id.result_title);
        Host.waitUntil("the check's result", () -> title.getText().length() > 0);
        Host.waitUntil("the check reported", () -> device(deviceId).getJSONObject("securityCheck").getLongValue("time") > loginCheck);

        assertEquals(Arrays.asList("Security check", "(not compliant)", "Please set a screen lock password", "Set a screen lock"),
                Host.texts(check).subList(0, 4));
        JSONObject reported = device(deviceId).getJSONObject("securityCheck");
        assertEquals("error", reported.getString("result"));
        assertEquals("3", reported.getString("errorMsg"));

        Host.click(check, R.id.action_pass);
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, Host.nextStarted(check).getAction());
    }

    private JSONObject device(String deviceId) {
        try {
            return Host.data(data).getJSONObject("devices").getJSONObject(deviceId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

package com.evvalio.byod.portal.modelkit.fragment.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWeb;
import com.evvalio.byod.portal.modelkit.work.AppsPage;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The apps page: a web app the portal has paused is refused with the portal's message. */
@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest extends PortalCase {

    @Override
    protected void change(JSONObject portal) {
        for (Object item : portal.getJSONArray("apps")) {
            if ("com.evvalio.demo.expense".equals(((JSONObject) item).getString("appId"))) {
                ((JSONObject) item).put("status", "paused");
                ((JSONObject) item).put("statusMsg", "Expenses is paused for maintenance");
            }
        }
    }

    @Test
    public void pausedWebAppIsRefused() throws Exception {
        Activity home = Host.home(server, "alice", "alice123");
        Host.click(home, R.id.action_home);
        assertTrue(AppsPage.tile(home, "Expenses").performClick());

        Host.waitUntil("the refusal", () -> "Expenses is paused for maintenance".equals(Host.toast()));
        Intent next;
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            assertFalse(ActivityCordovaWeb.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}

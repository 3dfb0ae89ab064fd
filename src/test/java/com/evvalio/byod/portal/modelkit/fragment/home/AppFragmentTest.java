package com.evvalio.byod.portal.modelkit.fragment.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWeb;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.stubs.portalserver.PortalServer;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The apps page: a web app the portal has paused is refused with the portal's message. */
@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest {

    private PortalServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pausedWebAppIsRefused() throws Exception {
        File file = File.createTempFile("portal-data", ".json");
        file.deleteOnExit();
        server = Host.startServer(file, portal -> {
            for (Object app : portal.getJSONArray("apps")) {
                if ("com.evvalio.demo.expense".equals(((JSONObject) app).getString("appId"))) {
                    ((JSONObject) app).put("status", "paused");
                    ((JSONObject) app).put("statusMsg", "Expenses is paused for maintenance");
                }
            }
        });
        Host.device();
        Activity home = Host.home(server, "alice", "alice123");
        Host.click(home, R.id.action_home);
        Host.waitUntil("the Expenses tile", () -> Host.find(home.getWindow().getDecorView(), "Expenses") != null);

        assertTrue(tile(home, "Expenses").performClick());

        Host.waitUntil("the refusal", () -> "Expenses is paused for maintenance".equals(Host.toast()));
        Intent next;
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            assertFalse(ActivityCordovaWeb.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** The tappable part of the apps page's tile showing the label. */
    private static View tile(Activity home, String label) {
        View tile = Host.find(home.getWindow().getDecorView(), label);
        while (!(tile.getParent() instanceof RecyclerView)) {
            tile = (View) tile.getParent();
        }
        return Host.tappable(tile);
    }
}

package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A web app on the apps page opens in the Cordova screen, which loads the app's page from the portal. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCordovaWebTest extends PortalCase {

    @Test
    public void webAppTappedOnTheAppsPageOpens() {
        Activity home = Host.home(server, "alice", "alice123");
        Host.click(home, R.id.action_home);
        Host.waitUntil("the Expenses tile", () -> Host.find(home.getWindow().getDecorView(), "Expenses") != null);
        View tile = Host.find(home.getWindow().getDecorView(), "Expenses");
        while (!(tile.getParent() instanceof RecyclerView)) {
            tile = (View) tile.getParent();
        }
        assertTrue(Host.tappable(tile).performClick());

        Intent intent = Host.nextStarted(home, ActivityCordovaWeb.class);
        assertEquals("Expenses", intent.getStringExtra(ActivityWeb.TAG_TITLE));
        String url = intent.getData().toString();
        assertTrue(url, url.startsWith(server.getUrl()));
        Activity web = Host.open(intent);

        WebView view = web.findViewById(R.id.webview);
        Host.waitUntil("the app's page loaded", () -> url.equals(shadowOf(view).getLastLoadedUrl()));
    }
}

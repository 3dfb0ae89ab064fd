/*
 * Checks that tapping the Expenses tile on the apps page starts the Cordova screen with the tile's
 * name as title and a data URL on the stub portal. It then checks that the opened screen's WebView
 * ends up loading exactly that URL.
 */
package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.work.AppsPage;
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
        assertTrue(AppsPage.tile(home, "Expenses").performClick());

        Intent intent = Host.nextStarted(home, ActivityCordovaWeb.class);
        assertEquals("Expenses", intent.getStringExtra(ActivityWeb.TAG_TITLE));
        String url = intent.getData().toString();
        // Passing the URL as the message shows the actual value if the prefix check fails.
        assertTrue(url, url.startsWith(server.getUrl()));
        Activity web = Host.open(intent);

        WebView view = web.findViewById(R.id.webview);
        // Loading may finish after open returns, so the shadow's last loaded URL is polled until
        // it equals the intent's data.
        Host.waitUntil("the app's page loaded", () -> url.equals(shadowOf(view).getLastLoadedUrl()));
    }
}

/*
 * Tests the web app screen's link handling: a link to openurlinnewwebview with a url parameter
 * must open that URL in ActivityCordovaOtherWeb. The test opens the Expenses app tile from the
 * home tab and hands the link straight to the WebViewClient. It then follows the started intent
 * until the new screen has loaded the address.
 */
package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.work.AppsPage;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A web app's page opens a link of the form http://openurlinnewwebview?url=.. in a new web screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCordovaOtherWebTest extends PortalCase {

    @Test
    public void linkOpensInNewWebScreen() {
        Activity home = Host.home(server, "alice", "alice123");
        Host.click(home, R.id.action_home);
        assertTrue(AppsPage.tile(home, "Expenses").performClick());
        Activity app = Host.open(Host.nextStarted(home, ActivityCordovaWeb.class));
        WebView page = app.findViewById(R.id.webview);

        String address = server.getUrl() + "/claims?id=7";
        // Uri.encode escapes the address's own query, so its ? and = are not taken as part of the
        // outer link's parameters.
        String link = "http://openurlinnewwebview?url=" + Uri.encode(address);
        // True means the client handled the link itself and the WebView does not load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));

        Intent intent = Host.nextStarted(app, ActivityCordovaOtherWeb.class);
        // The extra must hold the decoded address, exactly as it was built above.
        assertEquals(address, intent.getStringExtra("url"));
        Activity other = Host.open(intent);
        WebView view = other.findViewById(R.id.webview);
        // Polls the shadow's last loaded URL, because the new screen loads the page after it has
        // been created.
        Host.waitUntil("the linked page loaded", () -> address.equals(shadowOf(view).getLastLoadedUrl()));
    }
}

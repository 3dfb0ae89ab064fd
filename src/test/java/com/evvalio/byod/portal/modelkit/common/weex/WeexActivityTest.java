/*
 * Follows a Weex app from the store to its rendered page. The app is installed from
 * ActivityAppList2, home's apps tab is opened and the app's tile tapped, and the WeexActivity
 * intent that was started is opened. The page counts as rendered once both its progress bar and
 * its tip are gone.
 */
package com.evvalio.byod.portal.modelkit.common.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.work.ActivityAppList2;
import com.evvalio.byod.portal.modelkit.work.AppsPage;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Weex app added from the store and tapped on the apps page renders its page from the portal. */
@RunWith(RobolectricTestRunner.class)
public class WeexActivityTest extends PortalCase {

    @Test
    public void weexAppOpensFromTheAppsPage() {
        Activity home = Host.home(server, "alice", "alice123");
        Intent intent = new Intent();
        intent.setClass(home, ActivityAppList2.class);
        Activity store = Host.open(intent);
        // The store loads its rows asynchronously, so the test waits until the Tasks row exists.
        Host.waitUntil("the store's apps", () -> AppsPage.storeRow(store, "Tasks") != null);
        assertTrue(AppsPage.storeRow(store, "Tasks").findViewById(R.id.btnInstall).performClick());
        // Installation counts as done once the row's install button reads the installed string.
        Host.waitUntil("Tasks installed", () -> store.getString(R.string.installed).equals(
                ((TextView) AppsPage.storeRow(store, "Tasks").findViewById(R.id.btnInstall)).getText().toString()));
        // The store is closed so that the taps that follow go to home.
        store.finish();

        Host.click(home, R.id.action_home);
        assertTrue(AppsPage.tile(home, "Tasks").performClick());

        Intent weex = Host.nextStarted(home, WeexActivity.class);
        // The page URL has to point at the portal server the test runs against.
        assertTrue(weex.getData().toString().startsWith(server.getUrl()));
        Activity page = Host.open(weex);
        // rendered: the loading bar and the tip give way to the page
        Host.waitUntil("the page rendered", () -> page.findViewById(R.id.index_progressBar).getVisibility() == View.GONE);
        // Checked once the progress bar is gone, because the tip must be hidden at that point too.
        assertEquals(View.GONE, page.findViewById(R.id.index_tip).getVisibility());
    }
}

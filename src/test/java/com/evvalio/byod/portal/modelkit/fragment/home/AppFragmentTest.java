/*
 * Checks two paths on the apps page. A web app the portal marks as paused must show the portal's
 * message and open no web screen. An H5+ app must download after a confirm dialog, then unpack and
 * open in WebappActivity. The change hook edits the portal data before any test runs, so only the
 * expense app is paused. The download test drives the main looper and wall-clock polling in turn,
 * and all of its waits share one deadline.
 */
package com.evvalio.byod.portal.modelkit.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWeb;
import com.evvalio.byod.portal.modelkit.work.AppsPage;
import com.evvalio.byod.portal.modelkit.work.WebappActivity;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The apps page: a web app the portal has paused is refused with the portal's message; an H5+ app
 * opens once downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest extends PortalCase {

    /**
     * Overrides PortalCase's hook on the portal JSON; only the entry whose appId matches gets a
     * paused status and the message the refusal test expects.
     */
    @Override
    protected void change(JSONObject portal) {
        for (Object item : portal.getJSONArray("apps")) {
            // The constant is compared first, so an entry with no appId just fails the match.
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

        // The refusal is seen only through the toast text, which must equal statusMsg word for
        // word.
        Host.waitUntil("the refusal", () -> "Expenses is paused for maintenance".equals(Host.toast()));
        Intent next;
        // Drains every intent the home screen started; none of them may be the web screen, which
        // would mean the paused app opened anyway.
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            assertFalse(ActivityCordovaWeb.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void h5PlusAppOpensOnceDownloaded() throws Exception {
        String survey = "com.evvalio.demo.survey";
        Activity home = Host.home(server, "alice", "alice123");
        Host.click(home, R.id.action_home);
        assertTrue(AppsPage.tile(home, "Survey").performClick());
        // the page asks before downloading: continue
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // the page is laid out again only once the download has ended: a row laid out while it
        // runs would install the app itself when it ends, and the tap below would open it another way
        long end = System.currentTimeMillis() + Host.TIMEOUT_MILLIS;
        // Runs main-looper tasks one at a time until the download is registered under the app id,
        // or until the deadline passes.
        while (DownloadManager.getInstance().getDownload(survey) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Downloader download = DownloadManager.getInstance().getDownload(survey);
        assertNotNull("no download", download);
        // Once registered, the download's state is polled with short sleeps rather than looper
        // steps, sharing the same deadline end.
        while (download.getState() != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // State 2 is the state this test waits for before tapping again; the assert fails the test
        // if the deadline ran out first.
        assertEquals(2, download.getState());

        // the tap after the download unpacks the app and opens it, a later tap opens it again
        assertTrue(AppsPage.tile(home, "Survey").performClick());
        // The started intent's appBasePath extra names the folder the app was unpacked into.
        File unpacked = new File(Host.nextStarted(home, WebappActivity.class).getStringExtra("appBasePath"));
        // The folder must hold WWW/index.html, so the archive was really unpacked and not just
        // recorded.
        assertTrue(new File(unpacked, "WWW/index.html").exists());
        assertTrue(AppsPage.tile(home, "Survey").performClick());
        // The second tap must start WebappActivity again, with an appId equal to the unpacked
        // folder's name.
        assertEquals(unpacked.getName(), Host.nextStarted(home, WebappActivity.class).getStringExtra("appId"));
    }
}

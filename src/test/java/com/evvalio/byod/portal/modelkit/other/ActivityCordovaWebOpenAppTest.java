/*
 * Checks that a web app page can open installed apps through the bridge's openApp, and that only
 * an SSO app among the user's apps receives the session. The test logs in and opens the Expenses
 * web app from the apps page. It fakes two installed packages and adds Notes to the user's apps,
 * then calls openApp on the page's JavaScript interface by reflection. The same checks are
 * repeated on a second web screen, which the first one opens through a special link. installed and
 * notesAdded are public static so other tests can reuse them.
 */
package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.work.AppsPage;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PortalEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web app's pages open an installed app through the page bridge's openApp. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCordovaWebOpenAppTest extends PortalCase {

    @Test
    public void aPageOpensOneOfTheUsersAppsWithTheSessionAndAnyOtherAppWithout() throws Exception {
        Activity home = Host.home(server, "alice", "alice123");
        Host.click(home, R.id.action_home);
        assertTrue(AppsPage.tile(home, "Expenses").performClick());
        Activity web = Host.open(Host.nextStarted(home, ActivityCordovaWeb.class));
        // This is the object that page JavaScript reaches under the name "webview". Its type is
        // not referenced here, so its methods are called reflectively.
        Object page = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("webview");
        // installed: Notes, one of alice's apps, and a reader, not hers
        installed("com.evvalio.demo.notes", new IntentFilter("com.evvalio.demo.notes.OPEN"));
        installed("com.example.reader", new IntentFilter("com.example.reader.OPEN"));
        // Notes is added after the web screen is open, so openApp must consult the user's app list
        // at call time.
        notesAdded();

        Intent reader = opened(page, "com.example.reader.OPEN");
        // The reader is not among the user's apps, so its intent carries neither a session id nor
        // a cookie.
        assertNull(reader.getStringExtra("sid"));
        assertFalse(reader.hasExtra("cookie"));

        Intent opened = opened(page, "com.evvalio.demo.notes.OPEN");
        assertEquals("com.evvalio.demo.notes", opened.getPackage());
        // An app from the user's list is pinned to its package and gets the current session id.
        assertEquals(PortalEnv.getInstance().getSid(), opened.getStringExtra("sid"));

        // the same from a page the web app opens in a new web screen
        WebView view = web.findViewById(R.id.webview);
        // The pseudo host carries the target in its url parameter. Uri.encode keeps the target's
        // own ? and = inside that parameter, so "?id=7" becomes "%3Fid%3D7".
        String link = "http://openurlinnewwebview?url=" + Uri.encode(server.getUrl() + "/claims?id=7");
        // A true result means the client took the load over and started a new screen, instead of
        // letting the view navigate.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        Activity other = Host.open(Host.nextStarted(web, ActivityCordovaOtherWeb.class));
        Object otherPage = shadowOf((WebView) other.findViewById(R.id.webview)).getJavascriptInterface("webview");
        assertFalse(opened(otherPage, "com.example.reader.OPEN").hasExtra("sid"));
        assertEquals("com.evvalio.demo.notes", opened(otherPage, "com.evvalio.demo.notes.OPEN").getPackage());
    }

    /** What the page's openApp starts for the action, passing over screens started before. */
    private Intent opened(Object page, String action) throws Exception {
        page.getClass().getMethod("openApp", String.class).invoke(page, action);
        // Idling lets any activity start that openApp posted actually run.
        Host.idle();
        // Drains the started-activity queue, skipping intents for other actions. It returns null
        // once the queue is empty with no match.
        while (true) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || action.equals(next.getAction())) {
                return next;
            }
        }
    }

    /** Installs a package whose activity opens for the filter. */
    public static void installed(String packageName, IntentFilter filter) {
        // The fake activity is named after its package plus ".Main", for example
        // com.example.reader.Main.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(activity);
        // An implicit startActivity only resolves to filters with CATEGORY_DEFAULT, so the
        // category is added to the caller's filter before registering it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packages).addIntentFilterForActivity(activity, filter);
    }

    /** Notes, an SSO app, added to the user's apps as the store adds it. */
    public static void notesAdded() {
        AppItem notes = new AppItem();
        notes.setAppId("com.evvalio.demo.notes");
        notes.setRealAppId("com.evvalio.demo.notes");
        notes.setName("Notes");
        notes.setIconUrl("");
        // The package resource type and the SSO flag are what this test relies on for the session
        // id to be passed.
        notes.setResourceType("package");
        notes.setSso(true);
        // Registered in the LocalAppManager singleton, so it stays for the rest of the test.
        LocalAppManager.getInstance().addAppItem(notes);
    }
}

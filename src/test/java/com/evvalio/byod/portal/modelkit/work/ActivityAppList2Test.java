/*
 * Drives the store screen end to end under Robolectric: each test logs alice in against the portal
 * server, opens ActivityAppList2 from home and waits until the wanted row is listed. Results are
 * checked in three places: the row's btnInstall text, the LocalAppManager and DownloadManager
 * singletons, and the server's data file, which installed reads. Native packages go through the
 * system's installer, so the tests play the system's part with Robolectric's package manager
 * shadow and PACKAGE_ADDED or PACKAGE_REMOVED broadcasts. server, data and app are not declared
 * here and come from PortalCase.
 */
package com.evvalio.byod.portal.modelkit.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app store: the server's apps listed, one added to the user's apps, a native one deleted from them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAppList2Test extends PortalCase {

    /** Notes, a native app, is an SSO app the user may take off the apps page (not recommended). */
    @Override
    protected void change(JSONObject portal) {
        // Only the entry whose appId is Notes is edited; the other apps keep the bundled settings,
        // and if no entry matches, the data is left unchanged.
        for (Object item : portal.getJSONArray("apps")) {
            if ("com.evvalio.demo.notes".equals(((JSONObject) item).getString("appId"))) {
                ((JSONObject) item).put("sso", true);
                ((JSONObject) item).put("recommended", false);
            }
        }
    }

    /**
     * Kept from store so a test can return to home after closing the store, as
     * nativeAppDeletedFromTheAppsPage does.
     */
    private Activity home;

    /** The store after login, as the apps page's menu opens it, once it lists the app. */
    private Activity store(String app) {
        home = Host.home(server, "alice", "alice123");
        Intent intent = new Intent();
        intent.setClass(home, ActivityAppList2.class);
        Activity store = Host.open(intent);
        // The store fills its list after it opens, so the row is polled for instead of looked up
        // once; a row that never appears ends the test with a timeout.
        Host.waitUntil("the store's apps", () -> AppsPage.storeRow(store, app) != null);
        return store;
    }

    @Test
    public void appAddedFromTheStore() throws Exception {
        Activity store = store("Tasks");

        // Tasks (a Weex app) is not on the user's page yet
        assertTrue(LocalAppManager.getInstance().getAppById("com.evvalio.demo.tasks") == null);
        // Rows are looked up again at each use instead of being kept, so every check reads
        // whichever view shows the app at that moment.
        View install = AppsPage.storeRow(store, "Tasks").findViewById(R.id.btnInstall);
        assertTrue(install.performClick());

        // The server writes each change to data, so this waits on the server's own record of the
        // install before checking the local one.
        Host.waitUntil("the install reported", () -> installed("com.evvalio.demo.tasks"));
        assertTrue(LocalAppManager.getInstance().getAppById("com.evvalio.demo.tasks").isInstalled());
        // For Tasks no installer screen or package broadcast is involved; the button's text
        // turning into the installed string is awaited last.
        Host.waitUntil("the row shows it installed", () -> store.getString(R.string.installed).equals(
                ((TextView) AppsPage.storeRow(store, "Tasks").findViewById(R.id.btnInstall)).getText().toString()));
    }

    @Test
    public void nativeAppDownloadedAndHandedToTheInstaller() throws Exception {
        Activity store = store("Notes");

        // Install downloads the package; once it is complete, a second tap hands it to the installer
        assertTrue(button(store, "Notes").performClick());
        // the store asks before downloading: continue
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming starts the download; the same btnInstall view later shows the complete
        // string, and tapping it then hands the package on.
        assertTrue(ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        Host.waitUntil("the download complete", () -> store.getString(R.string.complete).equals(button(store, "Notes").getText().toString()));
        assertTrue(button(store, "Notes").performClick());

        Application app = RuntimeEnvironment.getApplication();
        // Other screens can start before the installer, so any intent at the head of the queue
        // that is not an APK view is consumed and the poll goes on; the installer intent itself is
        // only peeked and is taken on the next line.
        Host.waitUntil("the installer", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && !"application/vnd.android.package-archive".equals(next.getType())) {
                shadowOf(app).getNextStartedActivity(); // passes over other screens (home's prompt page)
                return false;
            }
            return next != null;
        });
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // the package the portal serves for Notes
        try (ZipInputStream in = new ZipInputStream(app.getContentResolver().openInputStream(installer.getData()))) {
            // The served package is a zip whose first entry must be the manifest; readAllBytes
            // reads only that entry, because ZipInputStream ends each read at the end of the
            // current entry.
            assertEquals("AndroidManifest.xml", in.getNextEntry().getName());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("com.evvalio.demo.notes"));
        }
    }

    @Test
    public void nativeAppDeletedFromTheAppsPage() throws Exception {
        Activity store = store("Notes");
        assertTrue(button(store, "Notes").performClick());
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        Host.waitUntil("the download complete", () -> store.getString(R.string.complete).equals(button(store, "Notes").getText().toString()));
        assertTrue(button(store, "Notes").performClick());
        // The download record for Notes goes away once the package is handed on, so this test
        // waits on that instead of on the installer intent.
        Host.waitUntil("the package handed to the installer", () -> DownloadManager.getInstance().getDownload("com.evvalio.demo.notes") == null);
        // the system installs it
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.evvalio.demo.notes";
        // Robolectric installs nothing by itself: the package is added to the shadow package
        // manager and PACKAGE_ADDED is broadcast, as the system would do.
        shadowOf(app.getPackageManager()).installPackage(notes);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.evvalio.demo.notes")));
        Host.waitUntil("the install reported", () -> installed("com.evvalio.demo.notes"));
        store.finish();

        // on the apps page: long-press Notes, then its delete badge
        Host.click(home, R.id.action_home);
        assertTrue(AppsPage.tile(home, "Notes").performLongClick());
        // Idling lets the long press take effect so the delete badge exists when it is looked up
        // beside the tile.
        Host.idle();
        assertTrue(((View) AppsPage.tile(home, "Notes").getParent()).findViewById(R.id.imgDelete).performClick());
        Host.waitUntil("the system's uninstall", () -> {
            // Each poll removes one started intent and drops it if it is not the uninstall request
            // for Notes, so screens started earlier never block the match.
            Intent next = shadowOf(app).getNextStartedActivity(); // passes over other screens
            return next != null && Intent.ACTION_DELETE.equals(next.getAction())
                    && "package:com.evvalio.demo.notes".equals(next.getDataString());
        });
        // the user may still cancel the system's uninstall: the app stays until its package goes
        assertNotNull(LocalAppManager.getInstance().getAppById("com.evvalio.demo.notes"));
        // The uninstall is completed by hand, because only the package's removal and the
        // PACKAGE_REMOVED broadcast make the app drop Notes locally and on the server.
        shadowOf(app.getPackageManager()).deletePackage("com.evvalio.demo.notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.evvalio.demo.notes")));
        Host.waitUntil("the uninstall reported", () -> !installed("com.evvalio.demo.notes"));
        assertNull(LocalAppManager.getInstance().getAppById("com.evvalio.demo.notes"));
    }

    private static TextView button(Activity store, String name) {
        return (TextView) AppsPage.storeRow(store, name).findViewById(R.id.btnInstall);
    }

    /**
     * installs maps each device to the app ids it holds, so one device holding appId is enough for
     * true. Host.data throws checked exceptions, which a BooleanSupplier passed to waitUntil
     * cannot, hence the AssertionError; a missing installs object fails the same way.
     */
    private boolean installed(String appId) {
        try {
            JSONObject installs = Host.data(data).getJSONObject("installs");
            for (String device : installs.keySet()) {
                if (installs.getJSONObject(device).containsKey(appId)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

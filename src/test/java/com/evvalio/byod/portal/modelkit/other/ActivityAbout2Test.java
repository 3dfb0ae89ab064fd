/*
 * Tests the about screen opened from the settings tab. It checks the version shown, then taps the
 * check button and reads the answer. The answer is a toast saying the app is the latest when the
 * server's portalUpdate version is not newer, and an alert dialog offering the update when it is.
 * aboutWithServerVersion replaces the inherited server with one whose portalUpdate version is
 * changed, then logs in again.
 */
package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.setting.SettingsTab;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The about screen of the settings tab: the app's version, and asking the server for a newer one. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAbout2Test extends PortalCase {

    @Test
    public void showsTheVersionAndThatTheServerHasNoNewerOne() {
        Activity about = SettingsTab.row(SettingsTab.open(server, "alice", "alice123"), R.id.about_lay);
        // the manifest's versionName, which the server's portal update also names
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.screens_text2)).getText().toString());
        checksToTheLatest(about);
    }

    @Test
    public void anOlderVersionOnTheServerIsNotOffered() throws Exception {
        // An older server version, 0.9, must give the same latest-version toast as an equal one.
        checksToTheLatest(aboutWithServerVersion("0.9"));
    }

    @Test
    public void aNewerVersionOnTheServerIsOffered() throws Exception {
        Activity about = aboutWithServerVersion("1.1");

        // Clears earlier dialogs, so the latest dialog can only be the one this check shows.
        ShadowDialog.reset();
        Host.click(about, R.id.screens_ok);
        Host.waitUntil("the update offered", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The offer's message must name the server's version 1.1.
        String offered = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
        assertTrue(offered, offered.contains("1.1"));
    }

    /** The about screen, logged in to a server whose portal update has that version. */
    private Activity aboutWithServerVersion(String version) throws Exception {
        // Stops the server that PortalCase started before a replacement is started on the same
        // data.
        server.stop();
        // Only portalUpdate.version is changed; the rest of the data stays as PortalCase loaded
        // it, so alice can still log in.
        server = Host.startServer(data, portal -> portal.getJSONObject("portalUpdate").put("version", version));
        return SettingsTab.row(SettingsTab.open(server, "alice", "alice123"), R.id.about_lay);
    }

    /** Asking the server for a newer version tells that the app is the latest. */
    private static void checksToTheLatest(Activity about) {
        // Clears earlier toasts, so the toast awaited is the answer to this check.
        ShadowToast.reset();
        Host.click(about, R.id.screens_ok);
        Host.waitUntil("the server's answer", () -> Host.toast() != null);
        assertEquals(about.getString(R.string.portal_app_zuixin), Host.toast());
    }
}

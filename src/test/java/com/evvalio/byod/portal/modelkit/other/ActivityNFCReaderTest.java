/*
 * Tests the NFC reader screen in three cases: a known tag opens the Cordova screen on the portal's
 * info command, an unknown tag yields a toast, and NFC switched off shows a dialog whose button
 * closes the screen. open() builds the screen through its full lifecycle setup, so it has enabled
 * foreground dispatch. hold() then delivers a tag as the system would, through a new intent that
 * copies the dispatch PendingIntent's intent. The tag's NDEF text record is built with
 * ActivityCordovaWeb.createTextRecord.
 */
package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Reading an NFC tag from the apps page's menu: the portal's page for the tag held to the device opens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNFCReaderTest extends PortalCase {

    @Before
    public void setUp() throws Exception {
        // Set before every test, because NfcAdapter.getDefaultAdapter returns an adapter only when
        // the device reports the NFC feature.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** The screen, as the apps page's menu starts it. */
    private static ActivityController<ActivityNFCReader> open() {
        Intent intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), ActivityNFCReader.class);
        // setup() runs create, start, post-create, resume and visible, so any resume-time NFC
        // setup has run before a tag is held.
        return Robolectric.buildActivity(ActivityNFCReader.class, intent).setup();
    }

    /** Holds a tag with the id and text to the device: the system hands it to the screen in front. */
    private static void hold(ActivityController<ActivityNFCReader> reader, byte[] id, String text) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(reader.get());
        // The screen must have enabled foreground dispatch on the adapter; otherwise a tag would
        // not be routed to it.
        assertEquals(reader.get(), shadowOf(adapter).getEnabledActivity());
        // The PendingIntent given to foreground dispatch carries the intent to deliver; a copy of
        // it gets the tag action and extras.
        Intent tagIntent = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent());
        tagIntent.setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        // A mock tag with no tech lists and no extras carries only the id bytes.
        tagIntent.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
        tagIntent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {
                new NdefMessage(new NdefRecord[] {ActivityCordovaWeb.createTextRecord(text)})});
        // newIntent delivers the intent through onNewIntent, as for a tag reaching a screen
        // already in front.
        reader.newIntent(tagIntent);
    }

    @Test
    public void heldTagOpensItsPortalPage() {
        Activity home = Host.home(server, "alice", "alice123");
        // Whether the shadow adapter is enabled decides whether the screen shows the NFC-off
        // dialog; here it is on.
        shadowOf(NfcAdapter.getDefaultAdapter(home)).setEnabled(true);
        ActivityController<ActivityNFCReader> reader = open();

        hold(reader, new byte[] {0x04, (byte) 0xA2, 0x1F, 0x00}, "gate 2");

        // The id bytes 04 A2 1F 00 are shown as upper-case hex pairs joined by colons, giving
        // 04:A2:1F:00.
        assertTrue(Host.texts(reader.get()).contains("04:A2:1F:00"));
        Intent page = Host.nextStarted(reader.get(), ActivityCordovaWeb.class);
        assertEquals(ActivityCordovaWeb.class.getName(), page.getComponent().getClassName());
        // The title and page address come from the stub portal's answer for this tag; the id and
        // text read from the tag travel on as nfcId and nfcContent.
        assertEquals("Front door", page.getStringExtra(ActivityWeb.TAG_TITLE));
        assertTrue(page.getDataString(), page.getDataString().startsWith(server.getUrl() + "/r/w?cmd=com.evvalio.sz.appext.info"));
        assertEquals("04:A2:1F:00", page.getStringExtra("nfcId"));
        assertEquals("gate 2", page.getStringExtra("nfcContent"));
    }

    @Test
    public void tagThePortalDoesNotKnowIsTold() {
        Activity home = Host.home(server, "alice", "alice123");
        shadowOf(NfcAdapter.getDefaultAdapter(home)).setEnabled(true);
        ActivityController<ActivityNFCReader> reader = open();

        // A two-byte id with empty text, which the stub portal has no entry for.
        hold(reader, new byte[] {0x01, 0x02}, "");

        // The lookup is answered asynchronously, so the test waits for a toast to appear.
        Host.waitUntil("the portal's answer", () -> Host.toast() != null);
        assertEquals("unknown NFC tag", Host.toast());
    }

    @Test
    public void nfcTurnedOffIsToldAndTheScreenCloses() {
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        ActivityController<ActivityNFCReader> reader = open();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message must be exactly the screens_nfc_off string.
        assertTrue(shadowOf(dialog).getMessage().toString().equals(reader.get().getString(R.string.screens_nfc_off)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click handling finish before isFinishing is checked.
        Host.idle();
        assertTrue(reader.get().isFinishing());
    }
}

package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Reading an NFC tag from the apps page's menu: the tag held to the device shows its id. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNFCReaderTest {

    @Before
    public void setUp() {
        Host.device();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** The screen, as the apps page's menu starts it. */
    private static ActivityController<ActivityNFCReader> open() {
        Intent intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), ActivityNFCReader.class);
        return Robolectric.buildActivity(ActivityNFCReader.class, intent).setup();
    }

    @Test
    public void heldTagShowsItsId() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);
        ActivityController<ActivityNFCReader> reader = open();

        // the system hands the tag to the screen in front, through the intent it registered
        assertEquals(reader.get(), shadowOf(adapter).getEnabledActivity());
        Intent tagIntent = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent());
        tagIntent.setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA2, 0x1F, 0x00}, new int[0], new Bundle[0], 0L);
        tagIntent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        reader.newIntent(tagIntent);

        assertEquals("04A21F00", Host.texts(reader.get()).get(Host.texts(reader.get()).size() - 1));
    }

    @Test
    public void nfcTurnedOffIsToldAndTheScreenCloses() {
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        ActivityController<ActivityNFCReader> reader = open();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().equals(reader.get().getString(R.string.screens_nfc_off)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(reader.get().isFinishing());
    }
}

/*
 * Checks PreferenceHelper together with Crypto. The session id comes back as set, while the raw
 * preference value never holds it in plain text. A password encrypted under one device seed
 * decrypts only with that seed, and another seed gives null. A third test pins what MD5_40 returns
 * for one input. A plain Application hosts the tests, so the app's own start-up does not run.
 */
package com.evvalio.byod.portal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the login keeps encrypted in the preferences comes back only with the seed it was stored
 * under.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceHelperCryptoTest {

    @Test
    public void sessionIdIsStoredEncryptedAndComesBack() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.setSid(context, "sid-4711");

        assertEquals("sid-4711", PreferenceHelper.getSid(context));
        // Reads the raw value by file name and key to see what is actually stored; if either
        // differed from PreferenceHelper's, stored would be null and the next line would throw.
        String stored = context.getSharedPreferences("byod_portal_preference", Context.MODE_PRIVATE).getString("sid", null);
        assertFalse(stored.contains("sid-4711"));
    }

    @Test
    public void savedPasswordOpensOnlyWithTheSameDevicesSeed() {
        Context context = RuntimeEnvironment.getApplication();
        String deviceSeed = MD5.MD5_32("device-a");
        // The caller encrypts before storing, and PreferenceHelper only has to hand the text back
        // for Crypto.decrypt; the ä checks that non-ASCII text survives the round trip.
        PreferenceHelper.setPasswordEncrypt(context, Crypto.encrypt(context, deviceSeed, "pässword"));

        assertEquals("pässword", Crypto.decrypt(context, deviceSeed, PreferenceHelper.getPasswordEncrypt(context)));
        // A wrong seed gives null, not garbled text or an exception.
        assertNull(Crypto.decrypt(context, MD5.MD5_32("device-b"), PreferenceHelper.getPasswordEncrypt(context)));
    }

    @Test
    public void deviceIdFormIsTheOneTheClientRejectsForTheEmulatorImei() {
        // AwsClient refuses this stored id: MD5_40 of the emulator's all-zero IMEI.
        assertEquals("5284047f4ffb4e04824a2fd1d1f0cd624ffb4e04", MD5.MD5_40("000000000000000"));
    }
}

/*
 * Stateless string encryption keyed by a seed. key hashes the seed into an AES-128 key. encrypt
 * derives the nonce from an HMAC of the text, runs GCM and puts the nonce in front of the result.
 * decrypt splits the nonce off again and lets the GCM tag check decide between text and null. Both
 * sides must use the same seed string exactly.
 */
package com.evvalio.apps.tools.crypto;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with a key derived from a seed (AES-128/GCM, a nonce in front), written as
 * URL-safe Base64; decrypt with the same seed gives the text back, with another seed or on data
 * that is no such text it gives null. The nonce comes from the seed and the text, so the same
 * seed and text always give the same output: callers derive file keys from it (a policy profile
 * is encrypted by one call and decrypted by a key from another).
 */
public class Crypto {
    /**
     * Nonce length in bytes; the output is laid out as nonce, ciphertext, then the 16-byte tag.
     */
    private static final int NONCE = 12;

    public static String encrypt(Context context, String seed, String cleartext) {
        try {
            byte[] text = cleartext.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key(seed));
            // HMAC-SHA256 gives 32 bytes, and the first 12 become the nonce. This is what makes
            // the output repeat for the same seed and text.
            byte[] iv = Arrays.copyOf(mac.doFinal(text), NONCE);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(seed), new GCMParameterSpec(128, iv));
            byte[] data = cipher.doFinal(text);
            // Example: a 5-byte text gives 12 + 5 + 16 = 33 bytes, which become 44 Base64
            // characters.
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Only a missing algorithm or a rejected key lands here; it is turned into an
            // unchecked exception so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(Context context, String seed, String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
            // Anything of 12 bytes or less cannot hold a nonce. Lengths up to 27 still lack a full
            // tag and fail in doFinal, so they also give null.
            if (in.length <= NONCE) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(seed), new GCMParameterSpec(128, in, 0, NONCE));
            // A wrong seed or altered bytes fail the tag check, malformed Base64 throws
            // IllegalArgumentException, and both give null.
            byte[] data = cipher.doFinal(in, NONCE, in.length - NONCE);
            return new String(data, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static SecretKeySpec key(String seed) throws GeneralSecurityException {
        // SHA-256 of the seed's UTF-8 bytes, cut to the first 16 bytes, gives a 128-bit key. A
        // null seed throws NullPointerException, which is not caught.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}

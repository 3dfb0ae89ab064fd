/*
 * MD5 digests rendered as hex text; MD5_40 extends the output of MD5_32.
 */
package com.evvalio.apps.tools.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public class MD5 {

    /**
     * The 32-character hex digest of the text's UTF-8 bytes.
     */
    public static String MD5_32(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first. The mask drops the sign bits the
                // shift carries in, so byte -1 (0xff) gives "ff". forDigit yields lower-case
                // letters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both MD5 and UTF-8 must be present on every Java platform, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A 40-character id: the 32-character digest followed by its characters 8 to 15 (the device
     * id that AwsClient rejects is this form of the emulator's IMEI).
     */
    public static String MD5_40(String text) {
        String md5 = MD5_32(text);
        // For a digest d the result is d followed by d.substring(8, 16), so 32 + 8 = 40
        // characters. A null text throws NullPointerException.
        return md5 + md5.substring(8, 16);
    }
}

/*
 * Two stateless static helpers that the policy code uses on text it reads.
 */
package com.evvalio.byod.portal.modellib.policy;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers of the policy code: empty checks and Base64 decoding.
 */
public class StringUtil {

    /**
     * True for null or empty text.
     */
    public static boolean isEmpty(String str) {
        // Only null and zero-length text count as empty; whitespace-only text such as " " does
        // not.
        return str == null || str.length() == 0;
    }

    /**
     * The UTF-8 text that the Base64 string holds; null stays null.
     */
    public static String getFromBASE64(String str) {
        if (str == null) {
            return null;
        }
        // The Base64 text is turned into ASCII bytes, decoded, and the resulting bytes read as
        // UTF-8. For example, "aGk=" decodes to the bytes of "hi".
        return new String(Base64.decodeBase64(str.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
    }
}

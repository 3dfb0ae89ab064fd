/*
 * Provides static debug and error logging calls, each taking a tag and a message.
 */
package com.evvalio.byod.portal.util;

public class AwsLogUtil {
    
    public static void d(String tag, String msg) {
    }
    
    public static void e(String tag, String msg) {
    }
}

package com.evvalio.byod.portal.modelkit.common.util;

import android.util.Log;

/**
 * Debug and error logging with a tag.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}

/*
 * Thin wrappers over android.util.Log. The one-argument i uses the fixed tag rylib; the others
 * take the caller's tag.
 */
package com.velnetor.rylib.common.util;

import android.util.Log;

/**
 * Log output of the red-packet library.
 */
public class LogUtil {

    private static final String TAG = "rylib";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * The message is written with String.valueOf, so any object (or null) can be logged.
     */
    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * String.valueOf turns a null message into the text null instead of passing null to Log.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

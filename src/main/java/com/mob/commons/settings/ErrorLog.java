/*
 * A single shared instance writes each Throwable as a warning under the tag IdSource, with its
 * text and stack trace, and never rethrows.
 */
package com.mob.commons.settings;

import android.util.Log;

/**
 * Where the id sources report what went wrong while collecting; the errors are logged and
 * otherwise ignored.
 */
public class ErrorLog {
    private static final String TAG = "IdSource";
    private static final ErrorLog INSTANCE = new ErrorLog();

    public static ErrorLog getInstance() {
        return INSTANCE;
    }

    public void log(Throwable t) {
        Log.w(TAG, String.valueOf(t), t);
    }
}

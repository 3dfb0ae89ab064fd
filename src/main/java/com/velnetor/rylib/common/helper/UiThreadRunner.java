/*
 * The calling thread's Looper is compared with the main one. On the main thread the runnable
 * finishes before runOnUiThread returns; otherwise it runs later, in queue order.
 */
package com.velnetor.rylib.common.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: at once when called there, otherwise posted to it.
 */
public class UiThreadRunner {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}

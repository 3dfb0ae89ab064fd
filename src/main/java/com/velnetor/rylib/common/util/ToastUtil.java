/*
 * Shows toasts from any thread by posting the work to the main looper.
 */
package com.velnetor.rylib.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {

    static Toast toast;

    /**
     * ToastUtil.showToast(this, "hello");
     *
     * @param context
     * @param mess
     */
    public static void showToast(Context context, String mess) {
        if (context != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The single static Toast is created with the first caller's context and then
                    // reused, so a new message replaces the one on screen instead of queuing
                    // behind it.
                    if (toast == null) {
                        toast = Toast.makeText(context, mess, Toast.LENGTH_SHORT);
                    }
                    toast.setText(mess);
                    toast.show();
                }
            });
        }
    }

    public static void showNoWaitToast(Context context, String mess) {
        if (context != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Makes a new long toast on each call, so several calls queue and show one
                    // after another.
                    Toast.makeText(context, mess, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}

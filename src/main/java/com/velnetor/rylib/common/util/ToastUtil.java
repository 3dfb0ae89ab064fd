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
            final Context c = context;
            final String m = mess;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        toast = Toast.makeText(c, m, Toast.LENGTH_SHORT);
                    }
                    toast.setText(m);
                    toast.show();
                }
            });
        }
    }

    public static void showNoWaitToast(Context context, String mess) {
        if (context != null) {
            final Context c = context;
            final String m = mess;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(c, m, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}

// Stand-in for the Weex devtools logger (com.taobao.weex.devtools.common.LogUtil): hands on to
// android.util.Log.
package com.taobao.weex.devtools.common;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "weex";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

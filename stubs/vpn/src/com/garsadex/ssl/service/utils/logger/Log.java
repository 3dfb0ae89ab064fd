// Stand-in for the VPN SDK's service logger (com.garsadex.ssl.service.utils.logger.Log): hands on
// to android.util.Log.
package com.garsadex.ssl.service.utils.logger;

public class Log {

    public static void warn(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}

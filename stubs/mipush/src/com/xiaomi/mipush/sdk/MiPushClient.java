// Stand-in for Mi push (com.xiaomi.mipush.sdk.MiPushClient). No push server is reached and no
// message arrives: registration and the push switch are kept in the app's preferences, and
// clearNotification removes the notification of that id from the status bar.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

public class MiPushClient {

    private static final String PREFS = "com.xiaomi.mipush";

    public static void registerPush(Context context, String appId, String appKey) {
        // In this stub, registration only saves appId and appKey in preferences, while the real
        // SDK sends them to the push service to register.
        prefs(context).edit().putString("app_id", appId).putString("app_key", appKey).apply();
    }

    /** category null resumes every category, the only form the app uses. */
    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).apply();
    }

    public static void enablePush(Context context) {
        prefs(context).edit().putBoolean("enabled", true).apply();
    }

    public static void clearNotification(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

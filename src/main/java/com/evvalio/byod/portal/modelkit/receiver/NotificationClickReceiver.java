/*
 * Handles taps on app notifications from a broadcast. It cancels the tapped notification by id and
 * then starts the app's launch intent so the existing task comes back.
 */
package com.evvalio.byod.portal.modelkit.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tap on a notice posted by NotificationHelper (extras "noticeId" and, for a pushed
 * notification, "msgId"): the notice is removed and the app comes to the front, its open task
 * resumed, or started from the launcher screen when it is not running.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 means no id was given, and nothing is cancelled.
        int noticeId = intent.getIntExtra("noticeId", 0);
        if (noticeId != 0) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(noticeId);
            }
        }
        // May be null when the package has no launcher entry; then only the cancel happens.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Without the package the intent equals the launcher's, so a running task is brought
            // to the front instead of a second splash being started.
            launch.setPackage(null);
            // NEW_TASK is required to start an activity from a receiver's context, which is not an
            // activity.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launch);
        }
    }
}

/*
 * Two Android helpers: one finds the current process's name by matching its PID against
 * ActivityManager's list of running app processes, and the other places plain text on the system
 * clipboard, choosing the clipboard API by SDK level.
 */
package com.evvalio.byod.portal.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class SystemUtils {
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null on some devices; in that case null is
        // returned. Returns null if no entry matches this process ID.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                .getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        // Walks the list linearly and returns the first entry whose pid equals this process's ID.
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    /**
     * 复制到剪贴板
     */
    public static void copyClipText(Context context, String content) {

        // Below API 11 (HONEYCOMB) ClipData does not exist, so the older
        // android.text.ClipboardManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context
                    .CLIPBOARD_SERVICE);
            clipboard.setText(content);
            return;
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Creates the clip with a null label.
            ClipData clip = ClipData.newPlainText(null, content);
            clipboard.setPrimaryClip(clip);
        }
    }
}

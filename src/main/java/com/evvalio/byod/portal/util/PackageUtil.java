/*
 * Static helpers over PackageManager and ActivityManager: checking whether an app item is
 * installed, reading a package's version name, opening the system uninstall screen and finding a
 * process name by pid. Failed lookups give false or null and do not throw.
 */
package com.evvalio.byod.portal.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.model.AppItem;

import java.util.List;

public class PackageUtil {


    public static boolean appInstalled(Context context, AppItem appItem) {
        // A null resource type or "package" is treated as a native package, named by realAppId
        // when set and by appId otherwise. NameNotFoundException means not installed. "h5plus" is
        // passed to H5PlusAppHelper, and any other type gives false.
        if (appItem.getResourceType()==null||appItem.getResourceType().equals("package")) {
            String appId;
            if (appItem.getRealAppId()!=null)
            {
                appId = appItem.getRealAppId();
            }else
                appId = appItem.getAppId();

            PackageInfo p = null;
            try {
                p = context.getPackageManager().getPackageInfo(appId, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return p != null;
        } else if (appItem.getResourceType().equals("h5plus")) {
            return H5PlusAppHelper.appInstalled(context, appItem);
        }
        return false;
    }

    public static String getAppVersion(Context context,String packagName)
    {
        // It returns null for an empty name or an unknown package.
        String version = null;
        PackageInfo p = null;
        try {
            if (!TextUtils.isEmpty(packagName))
            p = context.getPackageManager().getPackageInfo(packagName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(p!=null)
            version = p.versionName;
        return version;

    }

    public static void uninstallAPK(Context context,String packageName){
        Uri uri = Uri.parse("package:"+packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE,uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This only starts the system delete screen and returns at once; FLAG_ACTIVITY_NEW_TASK
        // lets a non-activity context start it.
        context.startActivity(intent);
    }

    /**
     * 根据pid获取进程的名字
     * @param pid
     * @return
     */
    public static String getProcessNameFromPid(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = manager
                .getRunningAppProcesses();
        if (processList == null) {
            return null;
        }
        // The first pass matches the process's own pid. Only if none matches does the second pass
        // return a process whose importanceReasonPid equals pid, which is a process other than pid
        // itself.
        for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
            if (processInfo.importanceReasonPid == pid) {
                return processInfo.processName;
            }
        }
        return null;

    }

}

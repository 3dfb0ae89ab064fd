/*
 * Gathers device and app facts: the OS release, the model, the app label, the last known network
 * location and the stored user ID. Every value except the location is also written to the log.
 */
package com.velnetor.rylib.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

/**
 * 获取系统或手机信息
 */
public class SystemInfoUtil {

    /**
     * 获取当前系统版本
     * @param context
     */
    public static String getSystemVersion(Context context) {
        // The context argument is not used.
        String systemVersion = Build.VERSION.RELEASE;
        LogUtil.i("systemVersion", systemVersion);
        return systemVersion;
    }

    /**
     * 获取手机型号
     */
    public static String getModel() {
        String model = Build.MODEL;
        LogUtil.i("model", model);
        return model;
    }

    /**
     * 获取软件应用程序名称
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // The label comes from the app's own package, looked up with flags 0, and is cast from
            // CharSequence to String.
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = "";
        if (packageManager != null) {
            applicationName = (String) packageManager
                    .getApplicationLabel(applicationInfo);
        }
        LogUtil.i("applicationName",applicationName);
        return applicationName;
    }

    /**
     * 获取位置信息：经度和纬度
     * @param context
     * @return
     */
    public static String getLocation(Context context) {
        // Returns the network provider's last known fix as longitude:latitude, so longitude 10.0
        // and latitude 20.0 give 10.0:20.0. No new fix is requested, so the value can be old, and
        // a missing fix returns early.
        if (context == null){
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Before API 23, permissions are granted at install time, and Context.checkSelfPermission
        // exists only from API 23, so the runtime check happens only in the second branch.
        if(Build.VERSION.SDK_INT<23){
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null)
                return "";
            buffer.append(location.getLongitude()).append(":")
                    .append(location.getLatitude());
        }else{
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null)
                return "";
            buffer.append(location.getLongitude()).append(":")
                    .append(location.getLatitude());
        }
        return buffer.toString();
    }

    /**
     * 获取用户ID
     * @param context
     * @return
     */
    public static String getUserId(Context context){
        // Reads the userId key from PreferenceUtil's file, which PreferenceUtil.clear wipes.
        String userId = PreferenceUtil.getInstance().getString(context, "userId", "");
        LogUtil.i("userId",userId);
        return userId;
    }
}

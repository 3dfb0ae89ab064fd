/*
 * Both checks compare Build.MANUFACTURER, ignoring case, against fixed brand names, so a result
 * never changes during a run.
 */
package com.evvalio.byod.portal.util;

import android.content.Context;
import android.os.Build;

/**
 * Tells which vendor system the device runs, for the vendor push services.
 */
public class AndtoidRomUtil {

    /**
     * True on Huawei and Honor devices (EMUI), which use Huawei's push.
     */
    public static boolean getHuaWeiSystem(Context context) {
        String manufacturer = Build.MANUFACTURER;
        // Either brand name matches in any letter case, for example "honor" or "Huawei". No other
        // Build field is consulted.
        return "HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer);
    }

    /**
     * True on Xiaomi devices (MIUI), which use Xiaomi's push.
     */
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

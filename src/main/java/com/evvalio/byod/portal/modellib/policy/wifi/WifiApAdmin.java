/*
 * Turns the hotspot off through reflection, reading its state first so that a hotspot that is
 * already off is left alone.
 */
package com.evvalio.byod.portal.modellib.policy.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * The device's Wi-Fi hotspot, which has to be off before a Wi-Fi network of a policy can be
 * joined. The hotspot calls are not public platform API: where the system refuses them, nothing
 * is changed.
 */
public class WifiApAdmin {

    /**
     * Needs no setup. Any failure inside the reflective block, whether the method is missing,
     * access is refused or the call fails, is caught and printed, and the hotspot is left as it
     * was.
     */
    public static void closeWifiAp(Context context) {
        // Uses the application context so that the service lookup does not hold on to an activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        try {
            Method isEnabled = wifiManager.getClass().getMethod("isWifiApEnabled");
            // Boolean.TRUE.equals handles a null or non-Boolean result without throwing and treats
            // it as off.
            if (Boolean.TRUE.equals(isEnabled.invoke(wifiManager))) {
                Method setEnabled = wifiManager.getClass().getMethod("setWifiApEnabled",
                        android.net.wifi.WifiConfiguration.class, boolean.class);
                // Passes no configuration, since only the off state is asked for.
                setEnabled.invoke(wifiManager, null, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

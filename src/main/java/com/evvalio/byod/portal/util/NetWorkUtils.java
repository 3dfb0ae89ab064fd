/*
 * Static connectivity checks built on ConnectivityManager; each reads a NetworkInfo and treats
 * null as no connection. isWifi requires the CONNECTED state while the check* methods only need
 * isAvailable, so the two wifi checks can give different answers.
 */
package com.evvalio.byod.portal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    /**
     * Index 1 equals ConnectivityManager.TYPE_WIFI. A null NetworkInfo on a device without wifi
     * gives false.
     */
    public final static boolean isWifi(Context context)
    {
        NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(1);
        return info != null && NetworkInfo.State.CONNECTED == info.getState();
    }

    /**
     * It reads the currently active network through the application context, and returns false
     * when the ConnectivityManager or the active network is missing.
     */
    public static boolean isNet(Context context) {
        // 验证网络连接是否可用
        ConnectivityManager con = (ConnectivityManager)context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (con != null) {
            NetworkInfo network = con.getActiveNetworkInfo();
            result = network != null && network.isAvailable();
        }
        return result;
    }

    /*
     * 判断wifi是否连接
     */
    public static boolean checkWifiConnection(Context context) {
        // This checks availability of the wifi network, not an established connection.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isAvailable();
    }

    /*
 * 判断手机是否连接
 */
    public static boolean checkPhoneConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Despite the name mWifi, this reads the mobile network info.
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mWifi != null && mWifi.isAvailable();
    }
}

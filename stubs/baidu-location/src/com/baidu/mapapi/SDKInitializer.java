// Stand-in for the Baidu map SDK's initialiser (com.baidu.mapapi.SDKInitializer). The map engine
// needs no set-up here; the location stand-in reads the platform's LocationManager.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Empty here; Baidu's sets up its SDK.
     */
    public static void initialize(Context context) {
    }
}

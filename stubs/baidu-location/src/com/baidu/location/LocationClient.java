// Stand-in for the Baidu location client (com.baidu.location.LocationClient). The app makes one and
// sets its options; it asks it for no fix, so no location request is made. Fixes, where wanted, are
// BDLocation made from the platform's LocationManager results.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

    private LocationClientOption mOption = new LocationClientOption();

    /**
     * Context unused here, unlike Baidu's client.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }
}

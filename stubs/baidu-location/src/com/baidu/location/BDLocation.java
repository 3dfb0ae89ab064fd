// Stand-in for a Baidu location fix (com.baidu.location.BDLocation), made from a platform
// android.location.Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    /**
     * Only coordinates; Baidu's BDLocation also has accuracy, address.
     */
    private final double mLatitude;
    private final double mLongitude;

    public BDLocation(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}

// Stand-in for the Baidu location options (com.baidu.location.LocationClientOption): whether GPS
// may be used for fixes.
package com.baidu.location;

public class LocationClientOption {

    private boolean mOpenGps;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }
}

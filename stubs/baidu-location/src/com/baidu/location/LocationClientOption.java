// Stand-in for the Baidu location options (com.baidu.location.LocationClientOption): whether GPS
// may be used, and the interval of repeated fixes (0: one fix per start).
package com.baidu.location;

public class LocationClientOption {

    boolean mOpenGps;
    int mScanSpan;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setScanSpan(int scanSpanMillis) {
        mScanSpan = scanSpanMillis;
    }
}

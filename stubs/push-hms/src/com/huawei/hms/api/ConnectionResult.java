// Stand-in for HMS's connection result (com.huawei.hms.api.ConnectionResult): why a connection to
// the push service failed.
package com.huawei.hms.api;

public class ConnectionResult {

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

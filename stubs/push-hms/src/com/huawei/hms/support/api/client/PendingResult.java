// Stand-in for HMS's pending result (com.huawei.hms.support.api.client.PendingResult): the result
// of a push API call, handed to the callback as soon as it is set.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}

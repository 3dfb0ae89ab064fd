// Stand-in for xUtils' RequestCallBack: the calls a request makes on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Unlike xUtils' class, this stub keeps no loading rate, user tag or request URL.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** Bytes transferred so far of total (total is -1 when the server does not say). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public void onCancelled() {
    }
}

// Stand-in for xUtils' ResponseInfo: what a successful request gave (the body as text, or the
// downloaded file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /**
     * Only the result here; xUtils also gives status code and headers.
     */
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}

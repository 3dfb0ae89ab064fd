// Stand-in for xUtils' HttpException: a request that failed (no connection, an error status, a
// broken transfer).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /**
     * No status code is kept, unlike xUtils' getExceptionCode.
     */
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}

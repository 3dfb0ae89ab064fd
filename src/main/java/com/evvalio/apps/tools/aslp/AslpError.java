/*
 * Exception for ASLP failures holding either a numeric code, such as an HTTP status or
 * ERROR_JSON_EXCEPTION, or a cause; when built from a cause, its code stays -1.
 */
package com.evvalio.apps.tools.aslp;

public class AslpError extends Exception{
    private int errorCode = -1;
    public static final int ERROR_JSON_EXCEPTION = 7001;
    public AslpError(int errorCode) {
        this.errorCode = errorCode;
    }

    public AslpError(String message, Throwable cause) {
        super(message, cause);
    }

    public AslpError(Throwable cause) {
        this(null, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}

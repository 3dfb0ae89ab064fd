/*
 * Exception carrying either a numeric code, which only the int constructor sets (otherwise -1), or
 * a message and cause.
 */
package com.evvalio.byod.portal.modelkit.common.http.aslp;

public class AslpError extends Exception {
	
	private int errorCode = -1;

	public static final int ERROR_JSON_EXCEPTION = 7001;  //json 解析错误

	public AslpError(int errorCode) {
		this.errorCode = errorCode;
	}

	public AslpError(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AslpError(Throwable throwable) {
		this(null, throwable);
	}

	public int getErrorCode() {
		return errorCode;
	}	
}

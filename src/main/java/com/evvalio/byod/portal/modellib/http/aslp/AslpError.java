/*
 * Exception that carries an integer error code and an optional message for ASLP calls. The four
 * constants name client-side codes. When it is built from a Throwable, the code stays -1 and the
 * message stays empty.
 */
package com.evvalio.byod.portal.modellib.http.aslp;

public class AslpError extends Exception {
	public static final int ERROR_JSON_EXCEPTION = 7001;// Json 解析失败
	public static final int ERROR_CLIENT_LOGIN = 7007;// 客户端自动登录错误
	public static final int ERROR_NET_EXCEPTION = 7008;// 请求服务器异常 ping不通
	public static final int ERROR_NO_RONGKEY = 7009;// 没有找到融云key

	/**
	 * Only the two int constructors replace these defaults.
	 */
	private int errorCode = -1;
	private String errorMsg = "";

	public AslpError(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	
	public AslpError(int errorCode,String msg) {
		super();
		this.errorCode = errorCode;
		this.errorMsg=msg;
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
	
	public String getErrorMsg(){
		return errorMsg;
	}
}

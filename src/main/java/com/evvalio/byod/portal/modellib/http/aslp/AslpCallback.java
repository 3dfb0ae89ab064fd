package com.evvalio.byod.portal.modellib.http.aslp;

/***
 * 调用AsalpApi方法后 异步回调
 *
 */
public interface AslpCallback {

    /**
	 * 调用开始时回调
	 */
	void onStart();
	/**
	 * 调用成功时回调
	 * @param result Server返回的执行结果
	 */
	void onSuccess(String result);

    /**
     * 返回结果为不成功时回调
     *
     * @param response Server返回不成功时的响应
     */
    void onFailer(int errorCode, String response);
	
	/**
	 * Called for transport failures and non-200 HTTP statuses, before any body is parsed.
	 */
	void onError(AslpError error);

}

/*
 * Callbacks an AslpAsyncTask reports to: onStart first, then onError, onSuccess or onFailer.
 */
package com.evvalio.byod.portal.modelkit.common.http.aslp;

public interface AslpCallBack {
	public void onStart();
	public void onError(AslpError error);
	public void onSuccess(String result);
	void onFailer(int error,String errorResult);


}

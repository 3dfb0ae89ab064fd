/*
 * Builds an ASLP call URL from domain, source app id, app id, logic name, params and sid, then
 * starts an AslpAsyncTask to post it.
 */
package com.evvalio.byod.portal.modelkit.common.http.aslp;

public class AslpUtil {
	
	public static void requestAslp(String domain, String sourceId, String appId, String logic, String params, String sid, AslpCallBack callBack){
		StringBuilder aslpUrl = new StringBuilder();
		// Values are appended as given, so callers must pass them already form-encoded.
		aslpUrl.append(domain).append("/r/jd?cmd=API_CALL_ASLP")
		.append("&sourceAppId=").append(sourceId)
		.append("&aslp=")
		.append("aslp://").append(appId).append("/").append(logic)
		.append("&params=").append(params)
		.append("&authentication=").append(sid);
		AslpAsyncTask aslpAsyncTask = new AslpAsyncTask(callBack);
		aslpAsyncTask.execute(aslpUrl.toString());
	}

}

/*
 * Callback with one onSuccess method that receives a fastjson JSONObject.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import com.alibaba.fastjson.JSONObject;

public interface HttpFailerCallBack {
	public void onSuccess(JSONObject jsonObject);
}

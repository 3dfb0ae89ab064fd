/*
 * Single-method callback that hands a fastjson JSONObject to its implementer.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import com.alibaba.fastjson.JSONObject;

public interface HttpCallBack {
	public void onSuccess(JSONObject jsonObject);
}

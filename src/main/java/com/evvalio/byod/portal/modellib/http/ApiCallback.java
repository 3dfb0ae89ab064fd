/*
 * Receives a request's outcome: parsed data, a failure code with text, or an error.
 */
package com.evvalio.byod.portal.modellib.http;

import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.alibaba.fastjson.JSONObject;

public interface ApiCallback {

    void onSuccess(JSONObject data);

    void onFailer(int errorno, String strMsg);

    void onError(AslpError e);
}

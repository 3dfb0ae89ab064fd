/*
 * Callback that receives an org.json JSONObject, not the fastjson type.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import org.json.JSONObject;

public interface PostExecuteRunnable {
    public void postExecute(JSONObject json);
}

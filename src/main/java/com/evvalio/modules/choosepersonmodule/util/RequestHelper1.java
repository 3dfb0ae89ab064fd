/*
 * Sends a group-info query through AslpUtil to a fixed app id, using the domain and token kept in
 * PlatformInfo.
 */
package com.evvalio.modules.choosepersonmodule.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.AslpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class  RequestHelper1 {

    private static final String appId="com.evvalio.apps.rongim";
	private static final String aslpHost = "aslp://"+appId+"/";

    /**
     * The groupId is put into a JSON object that is URL-encoded as the request parameter; if put
     * fails, the error is only printed and the request is still sent.
     */
    public static void queryGroupInfo(Context context,String groupId, final AslpCallBack callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupId", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String aslpUrl = aslpHost + "queryGroupInfo";

        // This listener is registered on AslpUtil before the request, and any non-empty sid it
        // receives replaces the stored token, so later requests send the new value.
        AslpSidUpdateListener listener = new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String mdmEnable) {
                if (!TextUtils.isEmpty(sid)) {
                    PlatformInfo.getInstance().setToken(sid);
                }
            }
        };
        AslpUtil.setAslpSidUpdateListener(listener);

        AslpUtil.requestAslp(context, PlatformInfo.getInstance().getDomain(), appId, aslpUrl,
                Uri.encode(jsonObject.toString()),
                PlatformInfo.getInstance().getToken(), callBack);
    }

    
}

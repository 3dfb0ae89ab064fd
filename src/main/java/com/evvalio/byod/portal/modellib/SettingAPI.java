/*
 * Gives the settings screens the device side of the portal: the current device from PortalEnv, a
 * security check built from SecurityPolicy's JSON result, and unregistering through PortalApi.
 * Every method reaches the Android context through the AwsClient singleton, so AwsClient must hold
 * its context before any call here. Results go back through AwsClient.ResultCallback, with
 * onCallback on success and onFail(code, message) otherwise.
 */
package com.evvalio.byod.portal.modellib;

import android.content.Context;

import com.evvalio.byod.portal.modellib.http.ApiCallback;
import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.Device;
import com.evvalio.byod.portal.modellib.model.SecurityModel;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.SecurityPolicy;
import com.alibaba.fastjson.JSONObject;

/**
 * The device part of the settings behind AwsClient: this device, its security check and its
 * unregistering from the portal.
 */
public class SettingAPI {

    /**
     * Read anew on each call, so it follows whatever context AwsClient holds at that moment.
     */
    private static Context context() {
        return AwsClient.getInstance().getmContext();
    }

    public static Device getCurrentDevice() {
        return PortalEnv.getInstance().getDevice();
    }

    /**
     * Checks the lock-screen password and root state (reporting the result to the server, as
     * SecurityPolicy does) and hands back what failed, with a line of text for each failure.
     */
    public static void checkDevice(AwsClient.ResultCallback<SecurityModel> resultCallback) {
        Context context = context();
        JSONObject result = SecurityPolicy.checkSecurity(context);
        SecurityModel model = new SecurityModel();
        // Each flag is true only for the exact expected string; a missing key gives null from
        // getString and counts as a failure.
        model.setCheckPassword("success".equals(result.getString("checkPassword")));
        model.setDeviceRootable("allow".equals(result.getString("rootable")));
        model.setAppRoot("success".equals(result.getString("checkRoot")));
        if (!model.isCheckPassword()) {
            model.setCheckPasswordInfo(context.getString(R.string.portal_device_suoping));
        }
        if (!model.isAppRoot()) {
            model.setRootInfo(context.getString(R.string.portal_device_rooted));
        }
        // Only the password and root checks decide the result; deviceRootable is reported but
        // never turns it to "error". For example, a passing password check with a failing root
        // check gives "error".
        model.setResultInfo(model.isCheckPassword() && model.isAppRoot() ? "ok" : "error");
        resultCallback.onCallback(model);
    }

    /**
     * Takes this device off the portal's device list.
     */
    public static void mobileUnRegister(final AwsClient.ResultCallback<Boolean> resultCallback) {
        // Both onFailer and AslpError failures reach the caller's onFail, so the caller handles a
        // single failure path.
        PortalApi.unregisterDevice(context(), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                resultCallback.onCallback(true);
            }

            @Override
            public void onFailer(int errorno, String strMsg) {
                resultCallback.onFail(errorno, strMsg);
            }

            @Override
            public void onError(AslpError e) {
                resultCallback.onFail(e.getErrorCode(), e.getMessage());
            }
        });
    }
}

/*
 * Reads and writes the login flags and the saved password through PreferenceHelper, and wraps
 * PortalApi calls so their three outcomes reach AwsClient callbacks. A server refusal and an
 * AslpError both become onFail with a code and a message. changePassword writes the new encrypted
 * password only after the server accepts the change.
 */
package com.evvalio.byod.portal.modellib;

import android.content.Context;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modellib.http.ApiCallback;
import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSONObject;

/**
 * Signing in and out behind AwsClient, and the login settings kept in the preferences. The
 * password is kept encrypted with a seed made from this device's id, so it opens on this device
 * alone.
 */
public class LoginApi {

    /**
     * Every helper except login uses the context AwsClient holds, so they depend on AwsClient
     * having been given one.
     */
    private static Context context() {
        return AwsClient.getInstance().getmContext();
    }

    /**
     * The seed is MD5.MD5_32 of the device id, computed anew on each call. Encrypting and
     * decrypting must use this same seed.
     */
    private static String deviceSeed() {
        return MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId());
    }

    public static boolean isAutoLogin() {
        return PreferenceHelper.isAutomaticallyLogin(context());
    }

    public static void setAutoLogin(boolean autoLogin) {
        PreferenceHelper.SetAutomaticallyLogin(context(), autoLogin);
    }

    public static boolean isKeepPassword() {
        return PreferenceHelper.isKeepPassword(context());
    }

    public static void setKeepPassword(boolean keepPassword) {
        PreferenceHelper.SetKeepPassword(context(), keepPassword);
    }

    /**
     * The saved password in clear, or null when none is saved (or it was saved on another device).
     */
    public static String getPassword() {
        return Crypto.decrypt(context(), deviceSeed(), PreferenceHelper.getPasswordEncrypt(context()));
    }

    public static String getUserId() {
        return PreferenceHelper.getUID(context());
    }

    /**
     * Signs in at the server; PortalApi keeps the user, session and password of a successful login,
     * and the reply's data goes to the callback.
     */
    public static void login(Context context, String userName, String password, String server, final AwsClient.LoginCallback loginCallback) {
        // Sends the device from PortalEnv along with the credentials, and uses the caller's
        // context rather than AwsClient's.
        PortalApi.login(context, server, userName, password, PortalEnv.getInstance().getDevice(), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The reply data is passed on unchanged.
                loginCallback.onCallback(data);
            }

            @Override
            public void onFailer(int errorno, String strMsg) {
                loginCallback.onFail(errorno, strMsg);
            }

            @Override
            public void onError(AslpError e) {
                // An AslpError is reported through the same onFail as a server refusal, using its
                // own code and message.
                loginCallback.onFail(e.getErrorCode(), e.getMessage());
            }
        });
    }

    public static void logout(final AwsClient.ResultCallback<Boolean> logoutCallback) {
        PortalApi.logout(context(), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Success carries no reply data, only true.
                logoutCallback.onCallback(true);
            }

            @Override
            public void onFailer(int errorno, String strMsg) {
                logoutCallback.onFail(errorno, strMsg);
            }

            @Override
            public void onError(AslpError e) {
                logoutCallback.onFail(e.getErrorCode(), e.getMessage());
            }
        });
    }

    /**
     * Changes the password at the server; once it is changed, the saved password becomes the new
     * one.
     */
    public static void changePassword(String oldPassword, final String newPassword, final AwsClient.ResultCallback<Boolean> resultCallback) {
        PortalApi.changePassword(context(), oldPassword, newPassword, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The new password is encrypted with the device seed and saved whether or not
                // isKeepPassword is set. A failed change leaves the old saved password in place.
                PreferenceHelper.setPasswordEncrypt(context(), Crypto.encrypt(context(), deviceSeed(), newPassword));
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

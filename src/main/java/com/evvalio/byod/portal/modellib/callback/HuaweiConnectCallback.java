/*
 * Manages one shared Huawei push client. initHwPush builds a HuaweiApiClient with the push API and
 * registers this instance for connection results, and connectHwPush then connects it. Init must
 * run first, since connecting does nothing while the client is null. A successful connection leads
 * onConnected to request the push token asynchronously.
 */
package com.evvalio.byod.portal.modellib.callback;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evvalio.byod.portal.util.AndtoidRomUtil;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

/**
 * Huawei Connection Callback
 *
 */
public class HuaweiConnectCallback implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Stays null until initHuaweiPush or setClient assigns it, so each use checks for null.
     */
    private HuaweiApiClient client;


    public void setClient(HuaweiApiClient client) {
        this.client = client;
    }

    public static void initHwPush(Context context) {
        SingletonHolder.huaweiConnectCallback.initHuaweiPush(context);
    }

    public static void connectHwPush(Context context) {
        SingletonHolder.huaweiConnectCallback.connectHuaweiPush(context);
    }

    /**
     * Replaces any earlier client. Registering this instance makes the client report connection
     * success and failure back here.
     */
    private void initHuaweiPush(Context context) {

        client = new HuaweiApiClient.Builder(context).addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Connects to the Huawei push service; only on Huawei systems and with an Activity context.
     */
    private void connectHuaweiPush(Context context) {
        // Connecting needs an Activity, so an application Context is skipped without error, as are
        // non-Huawei systems.
        if (AndtoidRomUtil.getHuaWeiSystem(context) && client != null && context instanceof Activity) {
            client.connect((Activity) context);
        }
    }

    public HuaweiApiClient getClient() {
        return client;
    }

    /**
     * Runs after connect succeeds, so the token request always uses a connected client.
     */
    @Override
    public void onConnected() {
        getHwToken();
    }

    @Override public void onConnectionSuspended(int errorCode) {
    }

    @Override public void onConnectionFailed(ConnectionResult connectionResult) {
        connectionResult.getErrorCode();
        Log.e("", "");
    }

    /**
     * Requests the push token asynchronously.
     */
    private void getHwToken() {
        if (client != null) {
            // The token is delivered later through the callback, not returned here.
            HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<TokenResult>() {
                @Override public void onResult(TokenResult tokenResult) {
                    Log.e("", "");
                }
            });
        }
    }

    public static HuaweiConnectCallback getInstance() {
        return SingletonHolder.huaweiConnectCallback;
    }

    /**
     * The instance is created on first access, and JVM class initialization makes that happen only
     * once.
     */
    private static class SingletonHolder {
        static HuaweiConnectCallback huaweiConnectCallback = new HuaweiConnectCallback();
    }

}

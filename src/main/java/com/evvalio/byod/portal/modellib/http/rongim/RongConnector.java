/*
 * Connects the RongIM client for the current portal user, fetching a token from the portal when
 * none is given or when RongIM rejects the one it has. One shared instance keeps a retry counter
 * across the asynchronous callbacks, so a single connect can run as a chain: connect, retry the
 * same token once on error, then fetch a fresh token and connect again. Two connects running at
 * once share that counter. Results reach the caller's ConnectCallback, and on success an EventBus
 * message asks the message list to refresh.
 */
package com.evvalio.byod.portal.modellib.http.rongim;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.ApiCallback;
import com.evvalio.byod.portal.modellib.http.AslpResponseHandler;
import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.http.aslp.AslpErrorCode;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.greenrobot.eventbus.EventBus;

public class RongConnector {
    /**
     * -1 means no retry has been made; 0 means the same token was retried, which still allows one
     * token refresh; 1 means the next failure is reported to the callback. A successful connection
     * or a reported failure resets it.
     */
    private int retryCount = -1;

    private RongConnector() {
    }

    /**
     * Every call goes through the single instance, so it uses that instance's shared retry state.
     */
    public static void connect(String token, AwsClient.ConnectCallback callback) {
        InstanceHolder.instance.connectWithToken(token, callback);
    }

    private void connectWithToken(final String token, final AwsClient.ConnectCallback callback) {


        // An empty token triggers a fetch without forcing; the fetched token re-enters this method
        // through requestToken's handler.
        if (TextUtils.isEmpty(token)) {
            requestToken(false, callback);
            return;
        }

        try {
            // The current user is set before connecting so the session shows this user's name and
            // icon; a missing user or icon throws and is reported below as an error.
            UserInfo userInfo = new UserInfo(PortalEnv.getInstance().getUser().getUid(), PortalEnv.getInstance().getUser().getUserName(), Uri.parse(PortalEnv.getInstance().getUser().getHeadIcon()));
            RongIM.getInstance().setCurrentUserInfo(userInfo);
            long startTime = System.currentTimeMillis();
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.d("debug", "onTokenIncorrect");
                    // On the first rejection (count -1 or 0), a forced token refresh is requested
                    // and the count is set to 1. If the new token is rejected too, error 30005 is
                    // reported and the count is reset.
                    if (retryCount < 1) {
                        requestToken(true, callback);
                        retryCount = 1;
                    } else {
                        AslpErrorCode aslpErrorCode = AslpErrorCode.fromCode(30005);
                        retryCount = -1;
                        callback.onError(new AslpError(aslpErrorCode.getCode(), aslpErrorCode.getMessage()));
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    String unused = (String) o;
                    Log.d("debug", "onSuccess");
                    retryCount = -1;
                    // The caller is told of success before the refresh event is posted and the
                    // push settings are touched.
                    callback.onSuccess(true);
                    MessageStringEvent event = new MessageStringEvent("MessageGetRongFragmenRefrush");
                    event.setAction("com.evvalio.byod.portal.message.refrush");
                    EventBus.getDefault().post(event);
                    // Push content display is switched on and read back; both results are ignored.
                    RongIMClient.getInstance().setPushContentShowStatus(true, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                    RongIMClient.getInstance().getPushContentShowStatus(new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            onPushStatus((Boolean) o);
                        }

                        private void onPushStatus(Boolean aBoolean) {
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("debug", " onError");
                    // On the first error the same token is retried once with the count set to 0. A
                    // second error reports RongIM's own code and message. For example, error then
                    // error gives one retry and then onError.
                    if (retryCount < 0) {
                        retryCount = 0;
                        connectWithToken(token, callback);
                    } else {
                        retryCount = -1;
                        callback.onError(new AslpError(errorCode.getValue(), errorCode.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            retryCount = -1;
            callback.onError(new AslpError(RongIMClient.ErrorCode.UNKNOWN.getValue(), RongIMClient.ErrorCode.UNKNOWN.getMessage()));
        }


    }


    /**
     * The force flag is passed to PortalApi.getRongImToken. The ApiCallback handles only failures;
     * a successful response is handled by the handler below, which saves the token and connects
     * with it.
     */
    public void requestToken(Boolean force, final AwsClient.ConnectCallback callback) {
        ApiCallback apiCallback = new ApiCallback() {

            @Override
            public void onError(AslpError aslpError) {
                retryCount = -1;
                callback.onError(aslpError);
            }

            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onFailer(int code, String msg) {
                retryCount = -1;
                callback.onError(new AslpError(code, msg));

            }

        };

        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), apiCallback) {
            @Override
            public void onSuccess(String content) {
                // The parent handler runs first, then the token is read from data.token. If data
                // is missing, nothing more happens and the caller gets no result.
                super.onSuccess(content);
                Log.d("debug", content);
                JSONObject dataJson = JSONObject.parseObject(content).getJSONObject("data");

                if (dataJson != null) {
                    String token = dataJson.getString("token");
                    PreferenceHelper.setToken(AwsClient.getInstance().getmContext(), token);
                    connectWithToken(token, callback);
                }
            }
        };
        PortalApi.getRongImToken(force, AwsClient.getInstance().getmContext(), handler);
    }

    /**
     * The holder class is initialised on its first use in connect, which creates the single
     * instance then.
     */
    private static class InstanceHolder {
        static RongConnector instance = new RongConnector();
    }
}

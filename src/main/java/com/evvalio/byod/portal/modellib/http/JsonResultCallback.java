/*
 * Adapts the raw-string request callback to an ApiCallback that receives parsed JSON. onSuccess
 * parses the body with fastjson and forwards its data object, while onError turns network
 * exceptions into code 7008 errors that carry a localized message. Subclasses can override the
 * protected onSuccess(JSONObject) to consume the data themselves, as the login flow does, and can
 * override onFinish to run code after a failure or an error.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;

import com.evvalio.byod.portal.modellib.R;
import com.evvalio.byod.portal.modellib.http.aslp.AslpCallback;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.util.NetWorkUtils;
import com.alibaba.fastjson.JSONObject;

public class JsonResultCallback implements AslpCallback {

    private ApiCallback callback;
    private Context context;

    /**
     * Without an ApiCallback every result is dropped unless a subclass overrides the handlers.
     */
    public JsonResultCallback(Context context) {
        this.context = context;
    }

    public JsonResultCallback(Context context, ApiCallback callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String data) {
        // A null body, or one without a data key, gives an empty JSONObject; for example
        // {"result":"ok"} forwards {}.
        JSONObject allData = data == null ? null : JSONObject.parseObject(data);
        if (allData != null && allData.containsKey("data")) {
            onSuccess(allData.getJSONObject("data"));
        } else {
            onSuccess(new JSONObject());
        }
    }

    @Override
    public void onFailer(int errorCode, String errorMsg) {
        if (callback != null) {
            callback.onFailer(errorCode, errorMsg);
        }
        // onFinish runs after failures and errors but not after success.
        onFinish();
    }

    @Override
    public void onError(AslpError error) {
        // Errors without a cause are forwarded unchanged. Errors with a cause are replaced by code
        // 7008 and a message chosen from that cause.
        Throwable throwable = error.getCause();
        if (throwable != null) {
            // Matching uses the exact class name, so a subclass does not match its parent's name;
            // an SSLHandshakeException, for instance, falls through to the final branch.
            String cause = throwable.getClass().getName();
            String causeMessage = throwable.getMessage() == null ? "" : throwable.getMessage();
            if (cause.equals("java.io.IOException")) {
                // WEBSERVICE 错误
                if (causeMessage.contains("was not verified")) {
                    if (callback != null) {
                        callback.onError(new AslpError(7008, context.getString(R.string.msg_exception_host)));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new AslpError(7008, context.getString(R.string.msg_network_fail)));
                    }
                }
            } else if (cause.equals("java.net.ConnectException")) {
                // 网络不通
                if (causeMessage.contains("Connection refused")) {
                    if (callback != null) {
                        callback.onError(new AslpError(7008, context.getString(R.string.msg_exception_reconnect)));
                    }
                } else if (causeMessage.contains("connect failed")) {
                    // For a connect failure, the device's network state decides between the
                    // no-network message and the general failure message.
                    if (!NetWorkUtils.isNet(context)) {
                        if (callback != null) {
                            callback.onError(new AslpError(7008, context.getString(R.string.msg_network_fail1)));
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(new AslpError(7008, context.getString(R.string.msg_network_fail)));
                        }
                    }
                } else if (causeMessage.contains("Connection timed out")) {
                    if (callback != null) {
                        callback.onError(new AslpError(7008, context.getString(R.string.msg_exception_connecttimeout)));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new AslpError(7008, context.getString(R.string.msg_network_fail)));
                    }
                }
            } else if (cause.equals("java.net.UnknownHostException")) {
                // 连接不上服务器
                if (callback != null) {
                    callback.onError(new AslpError(7008, context.getString(R.string.msg_exception_unknownhost)));
                }
            } else if (cause.equals("java.net.SocketTimeoutException")) {
                // 连接超时
                if (callback != null) {
                    callback.onError(new AslpError(7008, context.getString(R.string.msg_exception_connecttimeout)));
                }
            } else if (cause.contains("java.net.MalformedURLException") && cause.contains("java.io.FileNotFoundException")) {
                if (callback != null) {
                    callback.onError(new AslpError(7008, context.getString(R.string.msg_exception_url)));
                }
            } else {
                // Any other cause class gets the bad-URL message.
                if (callback != null) {
                    callback.onError(new AslpError(7008, context.getString(R.string.msg_exception_url)));
                }
            }
        } else {
            if (callback != null) {
                callback.onError(error);
            }
        }
        onFinish();
    }

    public void onFinish() {

    }

    /**
     * Default sink for the parsed data; override it to handle the data without an ApiCallback.
     */
    protected void onSuccess(JSONObject jsonRet) {
        if (callback != null) {
            callback.onSuccess(jsonRet);
        }
    }
}

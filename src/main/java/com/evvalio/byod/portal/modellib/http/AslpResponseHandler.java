/*
 * Adapts the library's AslpCallBack to an ApiCallback. A successful body is parsed with fastjson
 * and its "data" object is passed on. A failure shows its message as a toast and is forwarded. An
 * error with a cause becomes a localized message chosen by the cause's exact class and message
 * text, and is shown as a toast when no listener is set. onFinish is the last step of both the
 * failure and the error paths, and deliverData is the one place where success data reaches the
 * listener.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.byod.portal.modellib.R;
import com.evvalio.byod.portal.util.NetWorkUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 获取数据的回调接口
 */
public class AslpResponseHandler implements AslpCallBack {
    /**
     * May be null; every use checks it first, and mapped error text then falls back to a toast.
     */
    private ApiCallback listener;
    /**
     * Used both to show toasts and to resolve the localized message strings.
     */
    private Context context;

    public AslpResponseHandler(Context context, ApiCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String body) {
        JSONObject response = null;
        if (body != null)
            response = JSONObject.parseObject(body);

        // Example: a null body or {"code":0} both deliver an empty JSONObject, while
        // {"data":{"n":1}} delivers {"n":1}.
        if (response != null && response.containsKey("data")) {
            deliverData(response.getJSONObject("data"));
        } else {
            deliverData(new JSONObject());
        }
    }

    @Override
    public void onFailer(int errorNo, String strMsg) {
        // The toast is shown whether or not a listener is set, and before the listener is told.
        if (!TextUtils.isEmpty(strMsg))
            Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onFailer(errorNo, strMsg);
        }
        // Lets subclasses react once the failure has been reported.
        onFinish();
    }

    @Override
    public void onError(AslpError error) {
        // The cause of the library error decides the message; with no cause, the error is passed
        // through as it is.
        Throwable host = error.getCause();
        if (host != null) {
            // The match is on the exact class name, not instanceof. A subclass such as
            // SSLException, which extends IOException, therefore falls to the last else branch.
            String value = host.getClass().getName();
            if (value.equals("java.io.IOException")) {
                String msg = host.getMessage() != null ? host.getMessage() : "";
                // getMessage may be null, so an empty text stands in; the same holds for the
                // ConnectException checks.
                if (msg.contains("was not verified")) {
                    // The listener gets the module's own AslpError, written fully qualified
                    // because the imported AslpError is the library class of the same simple name;
                    // every mapped cause carries code 7008.
                    if (listener != null)
                        listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(7008, context.getString(R.string.msg_exception_host)));
                    else
                        Toast.makeText(context, context.getString(R.string.msg_exception_host), Toast.LENGTH_SHORT).show();
                } else {
                    // Any other IOException message reports a general network failure.
                    if (listener != null)
                        listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(7008, context.getString(R.string.msg_network_fail)));
                    else
                        Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (value.equals("java.net.ConnectException")) {
                String msg = host.getMessage() != null ? host.getMessage() : "";
                // A refused connection gets the reconnect message.
                if (msg.contains("Connection refused")) {
                    if (listener != null)
                        listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(7008, context.getString(R.string.msg_exception_reconnect)));
                    else
                        Toast.makeText(context, context.getString(R.string.msg_exception_reconnect), Toast.LENGTH_SHORT).show();
                } else if (msg.contains("connect failed")) {
                    // For a "connect failed" message, a listener gets msg_network_fail1 when
                    // NetWorkUtils reports no network, and msg_network_fail otherwise.
                    if (!NetWorkUtils.isNet(context)) {
                        if (listener != null)
                            listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(7008, context.getString(R.string.msg_network_fail1)));
                        else
                            Toast.makeText(context, context.getString(R.string.msg_network_fail1), Toast.LENGTH_SHORT).show();
                    } else {
                        if (listener != null)
                            listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(7008, context.getString(R.string.msg_network_fail)));
                        else
                            Toast.makeText(context, context.getString(R.string.msg_network_fail1), Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.contains("Connection timed out")) {
                    if (listener != null)
                        listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(7008, context.getString(R.string.msg_exception_connecttimeout)));
                    else
                        Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null)
                        listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(7008, context.getString(R.string.msg_network_fail)));
                    else
                        Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (value.equals("java.net.UnknownHostException")) {
                // A host name that cannot be resolved gets its own message.
                if (listener != null)
                    listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(7008, context.getString(R.string.msg_exception_unknownhost)));
                else
                    Toast.makeText(context, context.getString(R.string.msg_exception_unknownhost), Toast.LENGTH_SHORT).show();
            } else if (value.equals("java.net.SocketTimeoutException")) {
                // A socket timeout reports the same text as a ConnectException that says
                // "Connection timed out".
                if (listener != null)
                    listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(7008, context.getString(R.string.msg_exception_connecttimeout)));
                else
                    Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
            } else if (value.contains("java.net.MalformedURLException") && value.contains("java.io.FileNotFoundException")) {
                if (listener != null)
                    listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(7008, context.getString(R.string.msg_exception_url)));
                else
                    Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
            } else {
                // Every other cause class gets the URL exception text.
                if (listener != null)
                    listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(7008, context.getString(R.string.msg_exception_url)));
                else
                    Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
            }
        } else {
            // With no cause, the original code and message reach the listener unchanged, and
            // nothing is shown when no listener is set.
            if (listener != null)
                listener.onError(new com.evvalio.byod.portal.modellib.http.aslp.AslpError(error.getErrorCode(), error.getMessage()));
        }
        // Runs after every error branch, including the pass-through one.
        onFinish();
    }

    @Override
    public void onUpdateLoadProgressChanged(int progress) {

    }

    @Override
    public void onCancelled() {

    }

    /**
     * No-op hook that subclasses can override to run cleanup after onFailer or onError.
     */
    public void onFinish() {

    }

    /**
     * The one route by which success data reaches the listener; a subclass can override it to
     * transform or intercept the parsed object.
     */
    protected void deliverData(JSONObject data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }
}

/*
 * Implements the tools-library request callback by showing failures and errors to the user as
 * short toasts, and ignores start, success and progress. The exception behind an error is mapped
 * to a localized message by its exact class name and message text, in the same way as
 * JsonResultCallback. After a failure, an error or a cancellation, the overridable onDone hook
 * runs.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.byod.portal.modellib.R;
import com.evvalio.byod.portal.util.NetWorkUtils;

public class ToastCallback implements AslpCallBack {
    /**
     * Used both to show the toasts and to load the message strings.
     */
    private Context context;

    public ToastCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String data) {

    }

    @Override
    public void onFailer(int errorCode, String errorMsg) {
        // The server's message is shown as given.
        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        onDone();
    }

    @Override
    public void onError(AslpError error) {
        // Without a cause, the error's own message is shown instead of a mapped one.
        Throwable throwable = error.getCause();
        if (throwable != null) {
            // Exact class-name comparison means subclasses such as SSLHandshakeException fall to
            // the final branch and show the bad-URL message.
            String cause = throwable.getClass().getName();
            String causeMessage = throwable.getMessage() == null ? "" : throwable.getMessage();
            if (cause.equals("java.io.IOException")) {
                // WEBSERVICE 错误
                if (causeMessage.contains("was not verified")) {
                    Toast.makeText(context, context.getString(R.string.msg_exception_host), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (cause.equals("java.net.ConnectException")) {
                // 网络不通
                if (causeMessage.contains("Connection refused")) {
                    Toast.makeText(context, context.getString(R.string.msg_exception_reconnect), Toast.LENGTH_SHORT).show();
                } else if (causeMessage.contains("connect failed")) {
                    // A connect failure shows the no-network message only when the device reports
                    // no network.
                    if (!NetWorkUtils.isNet(context)) {
                        Toast.makeText(context, context.getString(R.string.msg_network_fail1), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                    }
                } else if (causeMessage.contains("Connection timed out")) {
                    Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (cause.equals("java.net.UnknownHostException")) {
                // 连接不上服务器
                Toast.makeText(context, context.getString(R.string.msg_exception_unknownhost), Toast.LENGTH_SHORT).show();
            } else if (cause.equals("java.net.SocketTimeoutException")) {
                // 连接超时
                Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
            } else if (cause.contains("java.net.MalformedURLException") && cause.contains("java.io.FileNotFoundException")) {
                Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
        onDone();
    }

    /**
     * Empty hook for subclasses, called once at the end of onFailer, onError and onCancelled.
     */
    public void onDone() {

    }

    @Override
    public void onCancelled() {
        // Cancellation shows nothing but still ends with onDone.
        onDone();
    }

    @Override
    public void onUpdateLoadProgressChanged(int progress) {

    }
}

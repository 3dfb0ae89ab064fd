/*
 * Callback for requests run without a progress dialog: success is ignored, and failures and errors
 * are shown as short toasts. onFailer and onError both end by calling onFinish, an empty hook that
 * subclasses can override; onSuccess does not call it. onError picks the toast text from the exact
 * class name of the error's cause and, for some classes, from words in the cause's message.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError;
import com.evvalio.byod.portal.util.NetWorkUtils;

public class BackGroundAslpCallBack implements AslpCallBack{
    private Context context;
    public BackGroundAslpCallBack(Context context) {
        this.context = context;
    }
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String json) {
    }

    @Override
    public void onFailer(int index, String msg) {
        // An empty or null message, such as the null sent with a 401, shows no toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        onFinish();
    }

    /**
     * Called after every failure or error, but not after start or success.
     */
    public void onFinish() {
    }

    @Override
    public void onError(AslpError exception) {
        // Class names are compared exactly. A subclass of IOException that has no branch of its
        // own therefore skips the IOException branch and ends with the URL message.
        Throwable cause = exception.getCause();
        if (cause != null) {
            String name = cause.getClass().getName();
            if (name.equals("java.io.IOException")) {
                String m = cause.getMessage() == null ? "" : cause.getMessage();
                if (m.contains("was not verified")) {
                    Toast.makeText(context, context.getString(R.string.msg_exception_host), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (name.equals("java.net.ConnectException")) {
                String m = cause.getMessage() == null ? "" : cause.getMessage();
                if (m.contains("Connection refused")) {
                    Toast.makeText(context, context.getString(R.string.msg_exception_reconnect), Toast.LENGTH_SHORT).show();
                } else if (m.contains("connect failed")) {
                    // A connect failure shows a different text depending on whether NetWorkUtils
                    // reports a network.
                    if (!NetWorkUtils.isNet(context)) {
                        Toast.makeText(context, context.getString(R.string.msg_network_fail1), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                    }
                } else if (m.contains("Connection timed out")) {
                    Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (name.equals("java.net.UnknownHostException")) {
                Toast.makeText(context, context.getString(R.string.msg_exception_unknownhost), Toast.LENGTH_SHORT).show();
            } else if (name.equals("java.net.SocketTimeoutException")) {
                Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
            } else if (name.contains("java.net.MalformedURLException") && name.contains("java.io.FileNotFoundException")) {
                Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without a cause, the error's own message is shown.
            Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
        onFinish();
    }
}

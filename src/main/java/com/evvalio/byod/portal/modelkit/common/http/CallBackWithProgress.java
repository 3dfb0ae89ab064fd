/*
 * Callback that can show a progress dialog while a request runs, unwraps the "data" object from a
 * successful JSON body and turns failures into toasts. onStart opens the dialog only when a
 * progress message was given, and every result method first closes it through
 * dismissProgressDialog. Subclasses override the protected onSuccess(JSONObject) and onFail hooks,
 * and an optional HttpCallBack receives the same data. Without a progress message there is no
 * dialog and onError stays silent; the background login relies on this.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.util.NetWorkUtils;
import com.alibaba.fastjson.JSONObject;

public class CallBackWithProgress implements AslpCallBack {
    /**
     * Set by onStart. It stays null when no progress message was given.
     */
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Null unless an Activity constructor supplied it. It switches on both the dialog and the
     * error toasts.
     */
    private String progressMessage;
    /**
     * Optional listener, told of success after the onSuccess hook has run.
     */
    private HttpCallBack runnable;

    public CallBackWithProgress(Context context) {
        this(context, null);
    }

    /**
     * The Context-only constructors leave the progress message null, so the context does not have
     * to be an Activity.
     */
    public CallBackWithProgress(Context context, HttpCallBack runnable) {
        this.context = context;
        this.runnable = runnable;
    }

    public CallBackWithProgress(Activity context, int progressMessageId) {
        this(context, null, context.getResources().getString(progressMessageId));
    }

    public CallBackWithProgress(Activity context, String progressMessage) {
        this(context, null, progressMessage);
    }

    public CallBackWithProgress(Activity context, HttpCallBack runnable, String progressMessage) {
        this.context = context;
        this.progressMessage = progressMessage;
        this.runnable = runnable;
    }

    public CallBackWithProgress(Activity context, HttpCallBack runnable, int progressMessageId) {
        this(context, runnable, context.getResources().getString(progressMessageId));
    }

    @Override
    public void onStart() {
        // The null check comes first, so the Activity cast only happens for callbacks built with a
        // message. A finishing Activity gets no dialog.
        if (progressMessage != null && !((Activity) context).isFinishing()) {
            progressDialog = CProgressDialog.show(context, progressMessage, true);
        }
    }

    /**
     * The body is parsed with fastjson, and its "data" object goes first to the hook and then to
     * the runnable. For example, {"result":"ok","data":{"sid":"s"}} passes {"sid":"s"} to both. A
     * body without data passes an empty object to the hook but null to the runnable.
     */
    @Override
    public final void onSuccess(String json) {
        dismissProgressDialog();
        JSONObject jsonObject = null;
        if (json != null) {
            jsonObject = JSONObject.parseObject(json);
        }
        if (jsonObject != null && jsonObject.containsKey("data")) {
            JSONObject data = jsonObject.getJSONObject("data");
            onSuccess(data);
            if (runnable != null) {
                runnable.onSuccess(data);
            }
        } else {
            JSONObject data = new JSONObject();
            onSuccess(data);
            if (runnable != null) {
                runnable.onSuccess(null);
            }
        }
    }

    @Override
    public void onFailer(int index, String msg) {
        // The dialog closes first. Any non-empty message is toasted whatever the code.
        dismissProgressDialog();
        // only error codes 772 and 773 are passed on to onFail
        if (index == 772 || index == 773) {
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
            onFail(index, msg);
        } else {
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onError(AslpError exception) {
        dismissProgressDialog();
        // Error toasts appear only for callbacks built with a progress message. Other callbacks,
        // and errors without a cause, show nothing.
        if (progressMessage != null) {
            Throwable cause = exception.getCause();
            if (cause != null) {
                // The cause's exact class name is matched, as in the background callbacks.
                // Unmatched classes get the URL message.
                String name = cause.getClass().getName();
                if (name.equals("java.io.IOException")) {
                    String m = cause.getMessage() == null ? "" : cause.getMessage();
                    if (m.contains("was not verified")) {
                        Toast.makeText(context, R.string.msg_exception_host, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.msg_network_fail, Toast.LENGTH_SHORT).show();
                    }
                } else if (name.equals("java.net.ConnectException")) {
                    String m = cause.getMessage() == null ? "" : cause.getMessage();
                    if (m.contains("Connection refused")) {
                        Toast.makeText(context, R.string.msg_exception_reconnect, Toast.LENGTH_SHORT).show();
                    } else if (m.contains("connect failed")) {
                        // For a connect failure, the text depends on whether NetWorkUtils reports
                        // a network.
                        if (!NetWorkUtils.isNet(context)) {
                            Toast.makeText(context, context.getString(R.string.msg_network_fail1), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                        }
                    } else if (m.contains("Connection timed out")) {
                        Toast.makeText(context, R.string.msg_exception_connecttimeout, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.msg_network_fail, Toast.LENGTH_SHORT).show();
                    }
                } else if (name.equals("java.net.UnknownHostException")) {
                    Toast.makeText(context, R.string.msg_exception_unknownhost, Toast.LENGTH_SHORT).show();
                } else if (name.equals("java.net.SocketTimeoutException")) {
                    Toast.makeText(context, R.string.msg_exception_connecttimeout, Toast.LENGTH_SHORT).show();
                } else if (name.contains("java.net.MalformedURLException") && name.contains("java.io.FileNotFoundException")) {
                    Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Hook for the unwrapped data. It gets an empty object when the body has no data key.
     */
    protected void onSuccess(JSONObject data) {

    }

    /**
     * Hook for the failure codes forwarded by onFailer. It does nothing by default.
     */
    protected void onFail(int index, String msg) {

    }

    /**
     * Does nothing when no dialog was requested or the dialog is already closed, so every result
     * path can call it.
     */
    public void dismissProgressDialog() {
        if (progressMessage != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

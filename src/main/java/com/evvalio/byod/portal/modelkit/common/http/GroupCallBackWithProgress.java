/*
 * Shares one static progress dialog among all concurrent requests of this class and tracks them in
 * a static list, so the dialog closes only when the last one ends. onStart registers the instance
 * and may create the dialog. Success, failure and error each call dismissProgressDialog and reach
 * a subclass hook: onSuccess2 runs after it, while onFailer2 and onError2 run before it. Failure
 * and error also show a toast chosen from the message or the exception type. Unlike
 * CallBackWithProgress1, the finish listener fires only when this request is the last one out or
 * when no dialog existed.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpAsyncTask;
import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.util.NetWorkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class GroupCallBackWithProgress implements AslpCallBack, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    private String progressMessage;
    private Context context;
    private WeakReference<AslpAsyncTask> weakTask;
    /**
     * Static, so there is one dialog for every instance; null when none is showing or after a
     * cancel.
     */
    private static ProgressDialog progressDialog;
    /**
     * In-flight instances; the dialog stays open while any of them remain.
     */
    private static ArrayList<GroupCallBackWithProgress> list = new ArrayList<GroupCallBackWithProgress>();
    private onRequestFinishListener listener;
    int oldprogerss = 0;

    public GroupCallBackWithProgress(Context context) {
        this.context = context;
    }

    public GroupCallBackWithProgress(Activity context, String progressMessage) {
        this.context = context;
        this.progressMessage = progressMessage;
    }

    public GroupCallBackWithProgress(Activity context, int progressMessageId) {
        this(context, context.getResources().getString(progressMessageId));
    }

    /**
     * 开始
     */
    @Override
    public final void onStart() {
        synchronized (CallBackWithProgress.class) {
            joinList();
            if (progressDialog == null) {
                // A null message (the Context constructor) means this instance creates no dialog,
                // though it still counts in the list; no owner Activity is stored here.
                if (progressMessage != null && !((Activity) context).isFinishing()) {
                    progressDialog = CProgressDialog.show((Activity) context, "", true);
                    progressDialog.setOnDismissListener(this);
                    progressDialog.setOnCancelListener(this);
                }
            }
        }
    }

    @Override
    public final void onSuccess(String result) {//成功
        dismissProgressDialog();
        onSuccess2(result);
    }

    /**
     * 失败
     *
     * @param code
     * @param failerMsg
     */

    @Override
    public final void onFailer(final int code, final String failerMsg) {
        // The subclass hook runs while the dialog is still up and before the finish listener.
        onFailer2(code);
        dismissProgressDialog();
        // A null or empty failerMsg falls back to msg_server_fail.
        ToastUtil.showToast(context, TextUtils.isEmpty(failerMsg) ? MyApplication.getInstance().getString(R.string.msg_server_fail) : failerMsg);

    }


    /**
     * 包含非正常响应码
     *
     * @param response 未能正常返回
     */
    @Override
    public final void onError(AslpError response) {
        // Called with no details, before the dialog is dismissed or any toast is shown, and even
        // when response is null.
        onError2();
        dismissProgressDialog();
        if (response != null) {
            Throwable cause = response.getCause();
            if (cause == null) {
                Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                return;
            }
            String exceptionName = cause.getClass().getName();
            String causeMessage = cause.getMessage() == null ? "" : cause.getMessage();
            // Exact-name comparison, so an IOException subclass does not take this branch.
            if (exceptionName.equals("java.io.IOException")) {//读取错误
                if (causeMessage.contains("was not verified")) {//验证主机
                    Toast.makeText(context, context.getString(R.string.msg_exception_host),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.msg_network_fail),
                            Toast.LENGTH_SHORT).show();
                }

            } else if (exceptionName.equals("java.net.ConnectException")) {//重新连接
                if (causeMessage.contains("Connection refused")) {
                    Toast.makeText(context, context.getString(R.string.msg_exception_reconnect),
                            Toast.LENGTH_SHORT).show();
                } else if (causeMessage.contains("connect failed")) {
                    // Offline devices get msg_network_fail1 and online ones get msg_network_fail.
                    if (!NetWorkUtils.isNet(context)) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.msg_network_fail1),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.msg_network_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (causeMessage.contains("Connection timed out")) {//连接超时
                    Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.msg_network_fail),
                            Toast.LENGTH_SHORT).show();
                }

            } else if (exceptionName.equals("java.net.UnknownHostException")) {//未知主机
                Toast.makeText(context, context.getString(R.string.msg_exception_unknownhost),
                        Toast.LENGTH_SHORT).show();
            } else if (exceptionName.equals("java.net.SocketTimeoutException")) {//超时
                Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout),
                        Toast.LENGTH_SHORT).show();
            } else {
                // All remaining exception types show msg_exception_url.
                if (exceptionName.contains("java.net.MalformedURLException")
                        && exceptionName.contains("java.io.FileNotFoundException")) {
                    Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    private void dismissProgressDialog() {
        synchronized (CallBackWithProgress.class) {
            removeSelf();
            if (progressDialog != null) {
                // Other requests still need the dialog, so this returns without notifying this
                // request's listener. Example: with A and B running, A ends at list size 1 and
                // gets no onFinish; B ends at size 0, the dialog is dismissed and B's onFinish
                // runs.
                if (list.size() > 0) {
                    return;
                }

                // A non-Activity context always allows the dismiss; a finishing Activity skips it,
                // but the reference is still cleared.
                if (progressDialog.isShowing()
                        && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    @Override
    public final void onUpdateLoadProgressChanged(int progerss) {
        // Progress from any instance drives the shared dialog, cast to CProgressDialog.
        if (progressDialog != null) {
            CProgressDialog cprogressDialog = (CProgressDialog) progressDialog;
            cprogressDialog.setProgress(progerss);
        }


    }

    @Override
    public void onCancelled() {

    }


    public abstract void onSuccess2(String result);

    public abstract void onFailer2(int code);

    public abstract void onError2();

    /**
     * No duplicate check; each onStart adds one entry and each removeSelf removes one.
     */
    private void joinList() {
        synchronized (list) {
            list.add(this);
        }
    }

    private void removeSelf() {
        synchronized (list) {
            if (list.contains(this)) {
                list.remove(this);
            }
        }
    }

    /**
     * Runs for the creator registered on the dialog, including after a user cancel, because cancel
     * also dismisses.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        removeSelf();
    }

    /**
     * Cancels the task only when weakTask holds a live reference, then forgets the shared dialog
     * so the next onStart makes a new one; list entries stay in place.
     */
    public final void onCancle() {
        if (weakTask != null && weakTask.get() != null)
            weakTask.get().cancel(true);
        progressDialog = null;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        onCancle();
    }

    /**
     * The listener runs from dismissProgressDialog on success, failure or error, not on cancel.
     */
    public void setFinishListener(onRequestFinishListener listener) {
        this.listener = listener;
    }


    public interface onRequestFinishListener {
        void onFinish();
    }

}

/*
 * Lets any number of concurrent AslpCallBack requests share one progress dialog, and reports
 * failures as toasts. onStart adds the instance to a static list and creates the static dialog if
 * none exists. onSuccess, onFailer and onError all go through dismissProgressDialog, which removes
 * the instance and closes the dialog only once the list is empty. Subclasses get the response body
 * through onSuccess2, and an optional onRequestFinishListener is told when each request ends.
 * Cancelling the dialog cancels the task held in weakTask, if any, and drops the shared dialog so
 * the next onStart builds a new one.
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

public abstract class CallBackWithProgress1 implements AslpCallBack, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    private String progressMessage;
    private Context context;
    private WeakReference<AslpAsyncTask> weakTask;
    /**
     * Static, so one dialog is shared by every instance of this class at once; null means none is
     * showing or the reference was dropped.
     */
    private static ProgressDialog progressDialog;
    /**
     * Instances whose requests have started and not yet ended; the dialog stays open while this is
     * non-empty. Example: A and B start (size 2), A succeeds (size 1, dialog stays), B fails (size
     * 0, dialog closes).
     */
    private static ArrayList<CallBackWithProgress1> list = new ArrayList<CallBackWithProgress1>();
    private onRequestFinishListener listener;

    /**
     * Leaves progressMessage null, so this instance never creates the dialog, but it still joins
     * the list and keeps a dialog opened by another instance visible until it ends.
     */
    public CallBackWithProgress1(Context context) {
        this.context = context;
    }

    public CallBackWithProgress1(Activity context, String progressMessage) {
        this.context = context;
        this.progressMessage = progressMessage;
    }

    public CallBackWithProgress1(Activity context, int progressMessageId) {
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
                // A null message turns the dialog off for this instance; the message text itself
                // is not passed to the dialog. A finishing Activity is skipped so no window is
                // shown on an Activity that is going away.
                if (progressMessage != null && !((Activity) context).isFinishing()) {
                    progressDialog = CProgressDialog.show((Activity) context, "", true);
                    // Both listeners are needed: cancel reaches onCancle, and the dismiss that
                    // follows removes the creating instance from the list.
                    progressDialog.setOnDismissListener(this);
                    progressDialog.setOnCancelListener(this);
                    // The stored owner is what dismissProgressDialog checks before dismissing.
                    progressDialog.setOwnerActivity((Activity) context);
                }
            }
        }
    }

    @Override
    public final void onSuccess(String result) {//成功
        // Runs first so the shared state and the finish listener are settled before the subclass
        // handles the result.
        dismissProgressDialog();
        onSuccess2(result);
    }

    int oldprogerss = 0;

    /**
     * 失败
     *
     * @param code
     * @param failerMsg
     */
    @Override
    public void onFailer(final int code, final String failerMsg) {


        dismissProgressDialog();

        // TextUtils.isEmpty treats null and empty alike, so either falls back to the app-wide
        // msg_server_fail string; any other server text is shown as is.
        ToastUtil.showToast(context, TextUtils.isEmpty(failerMsg) ? MyApplication.getInstance().getString(R.string.msg_server_fail) : failerMsg);
    }


    /**
     * 包含非正常响应码
     *
     * @param response 未能正常返回
     */
    @Override
    public void onError(AslpError response) {
        dismissProgressDialog();
        if (response != null) {
            Throwable cause = response.getCause();
            // An error without a cause gets the same URL-error message as exception types not
            // matched below.
            if (cause==null){
                Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                return;
            }
            String exceptionName = cause.getClass().getName();
            // getMessage() may be null, so an empty message is checked instead in every
            // message check below.
            String causeMessage = cause.getMessage() == null ? "" : cause.getMessage();
            // Matching is by exact class name, so IOException subclasses such as
            // SocketTimeoutException never take this branch; they reach their own branch or the
            // final else.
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
                    // For a generic connect failure, the device's network state chooses
                    // msg_network_fail1 when offline and msg_network_fail otherwise.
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
                // Every exception type not matched above ends here and shows msg_exception_url.
                if (exceptionName.contains("java.net.MalformedURLException")
                        && exceptionName.contains("java.io.FileNotFoundException")) {
                    Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Removes this request, then closes the dialog only if no other request is still in the list.
     * When others remain it calls this request's finish listener and returns early.
     */
    private void dismissProgressDialog() {
        synchronized (CallBackWithProgress.class) {
            removeSelf();
            if (progressDialog != null) {
                if (list.size() > 0) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    return;
                }

                Activity owner = progressDialog.getOwnerActivity();
                // Dismissing is skipped when the owner Activity is missing or finishing, but the
                // reference is cleared anyway so the next onStart creates a fresh dialog.
                if (progressDialog.isShowing()
                        && owner != null && !owner.isFinishing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
            // Reached when this was the last request or no dialog existed, so the listener fires
            // once per completion on every path.
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    @Override
    public final void onUpdateLoadProgressChanged(int progerss) {
        // Progress from any instance goes to the one shared dialog, which is cast to
        // CProgressDialog.
        if (progressDialog != null) {
            CProgressDialog cprogressDialog = (CProgressDialog) progressDialog;
            cprogressDialog.setProgress(progerss);
        }


    }

    @Override
    public void onCancelled() {

    }

    public abstract void onSuccess2(String result);

    /**
     * Adds without a duplicate check; calling onStart twice on one instance adds two entries, and
     * each removeSelf call takes out only one.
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
     * Fires for the instance registered on the dialog, meaning the one that created it.
     * Dialog.cancel also dismisses, so a user cancel removes that instance too.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        removeSelf();
    }

    /**
     * Cancels the task only if weakTask holds a live reference, then drops the shared dialog
     * without touching the list.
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
     * The listener is called from dismissProgressDialog, so on success, failure or error, not on
     * cancel.
     */
    public void setFinishListener(onRequestFinishListener listener) {
        this.listener = listener;
    }


    public interface onRequestFinishListener {
        void onFinish();
    }

}

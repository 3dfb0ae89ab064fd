/*
 * Runs an INetCallback's work on an AsyncTask while showing a waiting dialog, and passes reqCode
 * with every stage. onPreExecute shows the dialog and notifies the callback, and doInBackground
 * delegates the work. onProgressUpdate relays values sent through publish, and onPostExecute hands
 * over the result before closing the dialog. A caller-supplied dialog takes precedence over the
 * built-in CProgressDialog, which is used only when a non-empty message is given.
 */
package com.velnetor.rylib.common.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velnetor.rylib.common.http.callback.INetCallback;
import com.velnetor.rylib.common.http.callback.IPublishCallback;
import com.velnetor.rylib.rp.widget.CProgressDialog;

/**
 * 根据进度显示进度框
 */
public class ProcessTask extends AsyncTask<Object, Object, Object> implements DialogInterface.OnCancelListener, IPublishCallback {

    private CProgressDialog waitingDialog = null;
    private Dialog customDialog = null;
    private String waitingMsg = null;
    protected Context context = null;
    int reqCode = 0x0;
    INetCallback callback = null;
    private boolean cancelable = true;
    private boolean isShowWaitingDialog = false;
    /**
     * Set by a dialog cancel and reset in onPreExecute; nothing here stops the background work.
     */
    boolean isCanceled = false;

    public ProcessTask(Context context, String msg, INetCallback callback) {
        this(context, 0, msg, callback);
    }

    public ProcessTask(Context context, int reqCode, String msg, INetCallback callback) {
        this(context, reqCode, msg, true, callback, null);
    }

    public ProcessTask(Context context, int reqCode, INetCallback callback, Dialog customDialog) {
        this(context, reqCode, null, false, callback, customDialog);
    }

    public ProcessTask(Context context, INetCallback callback, Dialog customDialog) {
        this(context, 0, null, false, callback, customDialog);
    }

    public ProcessTask(Context context, int reqCode, String waitingMsg, boolean cancelable, INetCallback callback, Dialog customDialog) {
        super();
        this.context = context;
        this.reqCode = reqCode;
        this.waitingMsg = waitingMsg;
        this.callback = callback;
        this.cancelable = cancelable;
        this.customDialog = customDialog;
        // Example: ProcessTask(ctx, "Loading", cb) has no custom dialog and a message, so the
        // built-in dialog is used and is cancelable. ProcessTask(ctx, cb, dialog) shows only the
        // given dialog.
        if (this.customDialog == null && !TextUtils.isEmpty(waitingMsg)) {
            isShowWaitingDialog = true;
        } else {
            isShowWaitingDialog = false;
        }
        initWaitingDialog();
    }

    /**
     * Ignored unless the built-in dialog is showing; in that case the new text is not kept for a
     * later show either.
     */
    public void refreshWaitingMsg(String msg) {
        if (customDialog == null && isShowWaitingDialog && waitingDialog != null
                && waitingDialog.isShowing()) {
            waitingMsg = msg;
            waitingDialog.setMessage(msg);
        }
    }

    public void showWaitingDialog() {
        // Only an Activity context is checked for finishing.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // A custom dialog always takes priority, and the built-in one is never shown with it.
        if (customDialog != null && !customDialog.isShowing()) {
            customDialog.show();
            return;
        }
        if (isShowWaitingDialog) {
            // Recreated here because closeWaitingDialog drops the previous instance.
            initWaitingDialog();
            if (!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
        }
    }

    public void closeWaitingDialog() {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
            return;
        }
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.close();
            // Cleared so the next showWaitingDialog builds a fresh dialog with the current
            // waitingMsg.
            waitingDialog = null;
        }
    }

    private void initWaitingDialog() {
        if (this.waitingDialog == null && isShowWaitingDialog) {
            this.waitingDialog = new CProgressDialog(context, cancelable) {
                @Override
                public void responseCancel() {
                    isCanceled = true;
                    if (callback != null) {
                        callback.onRespCancel(reqCode);
                    }
                }
            };
            this.waitingDialog.setMessage(waitingMsg);
        }
    }

    @Override
    public final void publish(Object... values) {
        if (values != null) {
            publishProgress(values);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (callback != null) {
            return callback.doInBackground(reqCode, params);
        } else {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        isCanceled = false;
        showWaitingDialog();
        if (callback != null) {
            callback.onPreExecute(reqCode);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (callback != null) {
            callback.onProgressUpdate(reqCode, values);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onPostExecute(reqCode, result);
        }
        closeWaitingDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isCanceled = true;
        if (callback != null) {
            callback.onRespCancel(reqCode);
        }
    }

    /**
     * Reports the dialog-cancel flag, not AsyncTask's own isCancelled state.
     */
    public final boolean isCanceled() {
        return isCanceled;
    }

}

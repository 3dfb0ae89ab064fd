/*
 * Adds a network check and error reporting on top of ProcessTask. doInBackground runs the
 * callback's work only for an Activity that is not finishing and only with a connected network.
 * Otherwise it publishes an error code, which onProgressUpdate records and shows as a toast, and
 * onPostExecute then replaces the result with an ErrorInfo. The constructors only forward to
 * ProcessTask.
 */
package com.velnetor.rylib.common.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.velnetor.rylib.common.http.callback.INetCallback;

public class NetProcessTask extends ProcessTask {

    private final int ERROR_NET = 100;
    private final int ERROR_ALL = 101;
    /**
     * -1 means no error; onPostExecute treats any positive value as a failure code.
     */
    private int errorCode = -1;
    private boolean showTip = true;

    public NetProcessTask(Context context, int reqCode, String msg, INetCallback callback) {
        super(context, reqCode, msg, callback);
    }

    public NetProcessTask(Context context, int reqCode, String msg, boolean cancelable, INetCallback callback, Dialog customDialog) {
        super(context, reqCode, msg, cancelable, callback, customDialog);
    }

    public NetProcessTask(Context context, INetCallback callback, Dialog customDialog) {
        super(context, callback, customDialog);
    }

    public NetProcessTask(Context context, int reqCode, INetCallback callback, Dialog customDialog) {
        super(context, reqCode, callback, customDialog);
    }

    public NetProcessTask(Context context, String msg, INetCallback callback) {
        super(context, msg, callback);
    }

    @Override
    protected void onPreExecute() {
        // Cleared before the base class shows its dialog and notifies the callback.
        errorCode = -1;
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // With a non-Activity or finishing context, nothing runs and the result is null with no
        // error code.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (!isNetworkAvailable(context)) {
                publishProgress(ERROR_NET);
            } else {
                try {
                    return super.doInBackground(params);
                } catch (Throwable e) {
                    e.getMessage();
                    // The exception itself is dropped. ERROR_ALL is not handled by
                    // onProgressUpdate here, so it reaches the callback as a progress value and
                    // errorCode stays -1.
                    publishProgress(ERROR_ALL);
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (values != null && values.length == 1) {
            Object object = values[0];
            if (object instanceof Integer) {
                int progress = (Integer) object;
                // Only ERROR_NET is consumed: it is recorded and shown as a toast, and it is never
                // forwarded to the callback.
                if (progress == ERROR_NET) {
                    errorCode = progress;
                    Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Object results) {
        Object result;
        // errorCode was set on the UI thread by onProgressUpdate, which AsyncTask delivers before
        // this result. With ERROR_NET the callback gets ErrorInfo(100) instead of null.
        if (errorCode > 0) {
            result = new ErrorInfo(errorCode);
        } else {
            result = results;
        }
        super.onPostExecute(result);
    }

    /**
     * Returns true as soon as any reported network is CONNECTED. Returns false when there is no
     * ConnectivityManager, no network list, or no connected network.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Passed to the callback's onPostExecute in place of a result, so a failure can be told apart
     * from a result by its type.
     */
    public static class ErrorInfo {
        private int errorCode = -1;

        public ErrorInfo(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }
}

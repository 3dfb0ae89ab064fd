/*
 * Keeps one loading dialog for the whole process, reached through getInstance. Both public calls
 * hand their work to UiThreadRunner, so the dialog field is read and written only inside those
 * runnables. Each runnable first closes whatever dialog is open, so at most one dialog is
 * referenced at any time. A later dialogLoading therefore replaces the earlier one rather than
 * stacking on top of it.
 */
package com.velnetor.rylib.dialog;

import android.app.Activity;

import com.velnetor.rylib.common.helper.UiThreadRunner;
import com.velnetor.rylib.rp.widget.CProgressDialog;

/**
 * The one loading dialog of the wallet screens. Both calls may come from any thread (the screens
 * open it from their background work); the dialog itself is shown and closed on the main thread,
 * and nothing is shown over a finishing activity.
 */
public class LoadingDialogHelper {

    private static LoadingDialogHelper instance;
    private CProgressDialog dialog;

    private LoadingDialogHelper() {
    }

    /**
     * Synchronized so that two background threads making the first call at once still end up
     * sharing a single instance.
     */
    public static synchronized LoadingDialogHelper getInstance() {
        if (instance == null) {
            instance = new LoadingDialogHelper();
        }
        return instance;
    }

    /**
     * Shows the message in a dialog that the back key cannot cancel; a dialog already open is
     * closed first.
     */
    public void dialogLoading(final Activity activity, final String message) {
        UiThreadRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing comes before the finishing check, so a call for a finishing activity
                // still takes down the dialog shown earlier.
                closeDialog();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Passing false makes the dialog non-cancelable, so the back key does nothing and
                // responseCancel is never reached from this helper.
                dialog = new CProgressDialog(activity, false);
                dialog.setMessage(message);
                dialog.show();
            }
        });
    }

    /**
     * Closes the dialog if one is open.
     */
    public void dialogCloseLoading(Activity activity) {
        UiThreadRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        });
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.close();
            // Clearing the reference makes any later close a no-op until a new dialog is shown.
            dialog = null;
        }
    }
}

/*
 * Builds and shows an AlertDialog whose buttons report back through a DialogCallBack.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.listener.DialogCallBack;

/**
 * Dialogs shared by the app screens.
 */
public class DialogUtil {

    /**
     * Asks whether to go on downloading although the device is not on Wi-Fi. Continue and cancel
     * each call their method of the callback once; backing out of the dialog counts as cancel.
     */
    public static void showNetDialog(Activity activity, final DialogCallBack callBack) {
        // No dialog is shown for a missing or finishing activity, and then neither callback method
        // is called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_tip)
                .setMessage(R.string.net_dialog_message)
                .setPositiveButton(R.string.do_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss, unlike cancel, does not fire the cancel listener, so only
                        // onContinueButton runs.
                        dialog.dismiss();
                        if (callBack != null) {
                            callBack.onContinueButton();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel fires the OnCancelListener below, so the cancel button and
                        // backing out share one path to onCancelButton.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // callBack may be null; the dialog then only closes.
                        if (callBack != null) {
                            callBack.onCancelButton();
                        }
                    }
                })
                .show();
    }
}

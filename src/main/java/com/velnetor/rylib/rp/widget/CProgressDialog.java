/*
 * All setup happens in the constructor, and callers then only choose cancelability and may
 * override responseCancel.
 */
package com.velnetor.rylib.rp.widget;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The portal's progress dialog as the wallet's tasks use it: made cancelable or not, it calls
 * responseCancel when the user cancels it (back key; touches outside never cancel), and close
 * dismisses it.
 */
public class CProgressDialog extends com.evvalio.byod.portal.modelkit.widget.CProgressDialog {

    public CProgressDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        // Set false whatever the cancelable flag is, so only the back key can cancel.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The back key cancels the dialog, and that cancel is forwarded here to the
                // overridable hook.
                responseCancel();
            }
        });
    }

    /**
     * Called when the user cancels the dialog; does nothing unless overridden.
     */
    public void responseCancel() {
    }

    public void close() {
        // The guard makes close a no-op on a dialog that was never shown or is already dismissed.
        if (isShowing()) {
            dismiss();
        }
    }
}

/*
 * Supplies a ProgressDialog with a custom loading layout and style. The static show method
 * creates, shows and configures the dialog in one call, and touches outside the dialog cannot
 * dismiss it.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

import com.evvalio.byod.portal.modelkit.R;

public class WeexProgressDialog extends ProgressDialog {

    public WeexProgressDialog(Context context) {
        super(context);
    }

    public WeexProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 展示自定义的progressDialog
     */

    public static WeexProgressDialog show(Context context, boolean cancelable) {
        WeexProgressDialog dialog = new WeexProgressDialog(context, R.style.CProgress_dialog1);
        dialog.show();
        Window window = dialog.getWindow();
        // Set after show(), because the dialog installs its default layout when it is first shown
        // and would overwrite a content view set earlier.
        window.setContentView(R.layout.dialog_loading_weex);

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}

/*
 * Subclasses ProgressDialog so that the static show method can build a themed dialog. The dialog's
 * window content is replaced with a custom layout holding a spinning ProgressWheel and a message
 * line.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;

public class CProgressDialog extends ProgressDialog {

    public CProgressDialog(Context context) {
        super(context);
    }

    public CProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CProgressDialog show(Context context, String progressMessage, boolean cancelable) {
        CProgressDialog dialog = new CProgressDialog(context, R.style.CProgress_dialog);
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // content the ProgressDialog installs when it is first created.
        dialog.show();
        Window w = dialog.getWindow();
        w.setContentView(R.layout.view_progress_dialog);
        TextView txtMessage = (TextView) w.findViewById(R.id.txtMessage);
        ProgressWheel progressWheel = (ProgressWheel) w.findViewById(R.id.progress_wheel);
        progressWheel.setCircleRadius(80);
        progressWheel.setBarColor(Color.LTGRAY);
        progressWheel.setRimColor(Color.GRAY);
        progressWheel.spin();
        txtMessage.setText(progressMessage);
        dialog.setCancelable(cancelable);
        // Touches outside never close the dialog; the back key closes it only when cancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

}

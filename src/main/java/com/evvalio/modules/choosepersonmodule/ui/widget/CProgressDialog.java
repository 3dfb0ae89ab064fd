/*
 * Builds modal loading dialogs whose layout comes from library resources instead of the stock
 * ProgressDialog look. Each static show factory creates an anonymous subclass, shows it, sets its
 * cancel rules and returns it so the caller can dismiss it later. Progress setters are abstract
 * here, and both factories implement them as no-ops, so a caller cannot drive a percentage through
 * them.
 */
package com.evvalio.modules.choosepersonmodule.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvalio.libs.choosepersonlib.R;

public abstract class CProgressDialog extends ProgressDialog{
	
	public CProgressDialog(Context context) {
        super(context);
    }

    public CProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public abstract void setProgress(int progress);

    public abstract void incrementProgress();

    public static CProgressDialog show(Context context, final String progressMessage,boolean canceledOnTouchOutside) {
        CProgressDialog dialog = new CProgressDialog(context, R.style.CProgressDialog) {

            public void setProgress(int progress) {
            }

            public void incrementProgress() {
            }

            @Override
            public void show() {
                // The content view is replaced after super.show(), once the window exists, so the
                // custom layout and message override the default progress layout each time the
                // dialog is shown.
                super.show();
                Window w = getWindow();
                w.setContentView(R.layout.view_progress_without_speed_dialog);
                TextView txtMessage = (TextView) w.findViewById(R.id.txtMessage);
                txtMessage.setText(progressMessage);
            }
        };
        dialog.show();
        // The boolean goes to setCancelable, so it decides whether the back key can cancel the
        // dialog; cancelling by touching outside is always switched off on the next line.
        dialog.setCancelable(canceledOnTouchOutside);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static CProgressDialog show(Activity activty, boolean canceledOnTouchOutside) {
    	CProgressDialog dialog = new CProgressDialog(activty, R.style.SimpleProgressDialog) {

            public void setProgress(int progress) {
            }

            public void incrementProgress() {
            }

            @SuppressLint("NewApi")
			@Override
            public void show() {
                super.show();
                Window w = getWindow();
                // This variant shows the inflated layout as it is, with no message text.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_progress, null);  
                w.setContentView(v);
            }
        };
        dialog.show();
        dialog.setCancelable(canceledOnTouchOutside);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

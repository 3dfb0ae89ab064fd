// Stand-in for the IM kit's confirmation dialog (io.rong.imkit.utilities.PromptPopupDialog): a
// message with OK and Cancel. A layout given with setLayoutRes is used when it holds the ids
// rc_popup_message, rc_popup_ok and rc_popup_cancel; otherwise the dialog is a plain alert.
package io.rong.imkit.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.rong.imkit.R;

public class PromptPopupDialog {
    private final Context context;
    private final String message;
    private int layoutRes;
    private OnPromptButtonClickedListener listener;

    private PromptPopupDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public static PromptPopupDialog newInstance(Context context, String message) {
        return new PromptPopupDialog(context, message);
    }

    public PromptPopupDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public PromptPopupDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        View view = layoutRes == 0 ? null : LayoutInflater.from(context).inflate(layoutRes, null);
        TextView text = view == null ? null : (TextView) view.findViewById(R.id.rc_popup_message);
        View ok = view == null ? null : view.findViewById(R.id.rc_popup_ok);
        View cancel = view == null ? null : view.findViewById(R.id.rc_popup_cancel);
        if (text != null && ok != null && cancel != null) {
            text.setText(message);
            final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPositiveButtonClicked();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.rc_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked();
                        }
                    }
                })
                .setNegativeButton(R.string.rc_dialog_cancel, null)
                .show();
    }

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();
    }
}

/*
 * Collects the old password and the new one twice, checks them locally, then sends the old and new
 * values to AwsClient.changePassword under a progress dialog. The form layout is shared, so
 * passwordField turns three of its edit boxes into visible password inputs. commit runs the checks
 * in order and stops at the first failure with a toast. On success the screen closes; on error it
 * stays open and shows the server's message.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;

/**
 * Changes the account's login password on the server: the old one, the new one twice. The saved
 * password becomes the new one.
 */
public class ChangePwdActivity2 extends BaseActivity {

    private EditText oldEdit;
    private EditText newEdit;
    private EditText confirmEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_form);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_change_pwd);
        oldEdit = passwordField(R.id.screens_edit1, R.string.screens_pwd_old);
        newEdit = passwordField(R.id.screens_edit2, R.string.screens_pwd_new);
        confirmEdit = passwordField(R.id.screens_edit3, R.string.screens_pwd_confirm);
        findViewById(R.id.screens_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    /**
     * Makes a field of the shared form visible, gives it the hint and masks its text as a
     * password.
     */
    private EditText passwordField(int id, int hint) {
        EditText edit = (EditText) findViewById(id);
        edit.setVisibility(View.VISIBLE);
        edit.setHint(hint);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return edit;
    }

    private void commit() {
        String oldPwd = oldEdit.getText().toString();
        final String newPwd = newEdit.getText().toString();
        // The text is not trimmed, so a password made only of spaces passes this check.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            ToastUtil.showToast(this, R.string.login_alert_input_pwd);
            return;
        }
        // The confirmation needs no emptiness check of its own: it must equal newPwd, which is
        // already known to be non-empty.
        if (!newPwd.equals(confirmEdit.getText().toString())) {
            ToastUtil.showToast(this, R.string.pwd_not_same);
            return;
        }
        final CProgressDialog progressDialog = CProgressDialog.show(this, getString(R.string.portal_back_loading), false);
        AwsClient.changePassword(oldPwd, newPwd, new AwsClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Both callbacks dismiss the dialog first so that it never outlives the request.
                progressDialog.dismiss();
                ToastUtil.showToast(ChangePwdActivity2.this, R.string.set_pwd_succ);
                finish();
            }

            @Override
            public void onError(AslpError error) {
                progressDialog.dismiss();
                // Falls back to a generic server-failure text when the error carries no message of
                // its own.
                ToastUtil.showToast(ChangePwdActivity2.this, TextUtils.isEmpty(error.getErrorMsg()) ? getString(R.string.msg_server_fail) : error.getErrorMsg());
            }
        });
    }
}

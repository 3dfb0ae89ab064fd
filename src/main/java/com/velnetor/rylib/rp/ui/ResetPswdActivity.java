/*
 * Drives a password-reset screen for a six-digit password: the user enters name, ID number and
 * phone, requests a verification code, then submits the code with the new password typed twice.
 * sendCode and exeReset both first run checkUserInfo, then post a NetProcessTask through
 * TaskExecutor whose doInBackground calls RedPacketApi and whose onPostExecute reports the result
 * by toast. A successful code request stores the returned mobileToken in serialId, sets
 * hasReqVerCode and starts a 60-second MyCount that relabels and locks the send-code view.
 * exeReset refuses to submit until that flag is set and sends serialId along.
 */
package com.velnetor.rylib.rp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.dialog.LoadingDialogHelper;
import com.velnetor.rylib.common.http.callback.INetCallbackImpl;
import com.velnetor.rylib.common.http.task.NetProcessTask;
import com.velnetor.rylib.common.model.BaseModel;
import com.velnetor.rylib.common.util.KeyboardUtil;
import com.velnetor.rylib.common.util.TaskExecutor;
import com.velnetor.rylib.common.util.ToastUtil;
import com.velnetor.rylib.common.util.ValidateUtil;
import com.velnetor.rylib.common.util.ViewUtil;
import com.velnetor.rylib.rp.extend.CurrentUser;
import com.velnetor.rylib.rp.http.RedPacketApi;
import com.velnetor.rylib.rp.http.model.MobileTokenResponse;
import com.velnetor.rylib.rp.widget.ActionBarView;
import com.velnetor.rylib.rp.widget.ClearEditText;
import com.velnetor.rylib.wallet.listener.SimpleTextWatcher;

public class ResetPswdActivity extends BaseActivity {

    private ClearEditText et_username;
    private ClearEditText et_identity;
    private Button btn_next;
    private ClearEditText et_confirm_pwd;
    private TextView tv_send_code;
    ClearEditText et_userphone;
    ClearEditText et_vcode;
    ClearEditText et_password;
    /**
     * Token from the last successful code request; null until then, and passed to resetPwd
     * together with the phone, code and new password.
     */
    String serialId; // 重置密码token
    /**
     * Countdown for the send-code view; a new instance is created on each successful code request.
     */
    MyCount mc;
    /**
     * Set only by a successful code request and never cleared, so exeReset blocks submission until
     * a code has been issued at least once on this screen.
     */
    boolean hasReqVerCode = false;

    /**
     * Opens the screen with no extras; every value the flow needs comes from the form fields.
     */
    public static void intent(Context context) {
        Intent intent = new Intent(context, ResetPswdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout._activity_rest_pswd;
    }

    @Override
    public void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        et_username = (ClearEditText) findViewById(R.id.et_username);
        et_identity = (ClearEditText) findViewById(R.id.et_identity);
        et_userphone = (ClearEditText) findViewById(R.id.et_userphone);
        et_vcode = (ClearEditText) findViewById(R.id.et_vcode);
        et_password = (ClearEditText) findViewById(R.id.et_password);
        et_confirm_pwd = (ClearEditText) findViewById(R.id.et_confirm_pwd);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        btn_next = (Button) findViewById(R.id.btn_next);
        KeyboardUtil.showKeyboard(et_username);
        // The button starts disabled and grey because the password field is empty; the watcher on
        // et_password turns it on later.
        setClickable(false);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exeReset();
            }
        });
        et_password.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button only at a length of exactly six, so "12345" or "1234567" keep
                // it disabled; the text is not trimmed here.
                if (s == null || s.length() != 6) {
                    setClickable(false);
                } else {
                    setClickable(true);
                }
            }
        });

    }

    @Override
    public void onClick(int id) {
        // Only the back arrow reaches this handler; the send-code and next views have their own
        // listeners.
        if (id == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Switches both state and look together: the common selector with white text when enabled, a
     * grey rounded background with black text when disabled.
     */
    final void setClickable(boolean flag) {
        if (flag) {
            ViewUtil.setEnabled(btn_next, true);
            btn_next.setBackgroundResource(R.drawable.selector_common_btn);
            btn_next.setTextColor(getResources().getColor(R.color.white));
        } else {
            ViewUtil.setEnabled(btn_next, false);
            btn_next.setBackgroundResource(R.drawable._bg_gray_round);
            btn_next.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * 获取重置密码验证码
     */
    final void sendCode() {
        // checkUserInfo already shows the reason for a failure, so returning here needs no further
        // message.
        if (!checkUserInfo())return;
        KeyboardUtil.hideKeyboard(this);
        final String realname = et_username.getText().toString().trim();
        final String identity = et_identity.getText().toString().trim();
        final String phone = et_userphone.getText().toString();
        TaskExecutor.execute(new NetProcessTask(this,
                new INetCallbackImpl() {
                    @Override
                    public Object doInBackground(int taskId, Object... args) {
                        LoadingDialogHelper.getInstance().dialogLoading(context, getString(R.string.waiting));
                        // Sends the user id, the token held by the base class, the trimmed name
                        // and ID number, and the trimmed phone; onPostExecute casts the result to
                        // MobileTokenResponse.
                        return RedPacketApi.getResetPwdCode(CurrentUser.getUserId(), rongCloudToken, realname, identity,
                                phone.trim());
                    }

                    @Override
                    public void onPostExecute(int taskId, Object data) {
                        // Ignores the result once the activity is finishing, so neither the dialog
                        // nor the timer is touched on a closing screen.
                        if (!context.isFinishing()) {
                            LoadingDialogHelper.getInstance().dialogCloseLoading(context);
                            MobileTokenResponse response = (MobileTokenResponse) data;
                            // A null response is reported as a network error rather than a server
                            // message.
                            if (response == null) {
                                ToastUtil.showToast(context, getString(R.string.net_error_l));
                            } else {
                                if (response.isSuccess()) {
                                    serialId = response.mobileToken;
                                    // 60000 ms with 1000 ms ticks gives roughly one tick per
                                    // second; millisUntilFinished / 1000 truncates, so the label
                                    // shows 59, 58 and so on.
                                    mc = new MyCount(60000, 1000);
                                    mc.start();
                                    hasReqVerCode = true;
                                    ToastUtil.showToast(ResetPswdActivity.this, getString(R.string.verify_code_suss));
                                } else {
                                    ToastUtil.showToast(ResetPswdActivity.this, response.respmsg);
                                }
                            }
                        }
                    }
                },null));


    }

    /**
     * Checks, in order, that the name is non-empty, the ID number is valid and the phone is a
     * mobile number, all on trimmed text, and stops with a toast at the first failure.
     */
    private boolean checkUserInfo() {
        String userName = et_username.getText().toString().trim();
        String idCard = et_identity.getText().toString().trim();
        String phone = et_userphone.getText().toString().trim();

        if (ValidateUtil.isEmpty(userName)) {
            ToastUtil.showToast(this, getString(R.string.jrmf_username_empty));
            return false;
        } else if (!ValidateUtil.isIdCard(idCard)) {
            ToastUtil.showToast(this, getString(R.string.id_card_error));
            return false;
        } else if (!ValidateUtil.isMobilePhone(phone)) {
            ToastUtil.showToast(this, getString(R.string.phone_num_error));
            return false;
        }

        return true;
    }


    final void exeReset() { // 提交重置密码
        if (!checkUserInfo())
            return;

        String vCode = et_vcode.getText().toString().trim();
        if (ValidateUtil.isEmpty(vCode)) {
            ToastUtil.showToast(this, getString(R.string.verify_code_empty));
            return;
        }

        String newPwd = et_password.getText().toString().trim();
        String confirmPwd = et_confirm_pwd.getText().toString().trim();

        // Length is checked on the trimmed text, so the password must be exactly six characters
        // once surrounding spaces are removed.
        if (ValidateUtil.isEmpty(newPwd) || newPwd.length() != 6) {
            ToastUtil.showToast(this, getString(R.string.jrmf_input_new_pwd));
            return;
        }

        if (ValidateUtil.isEmpty(confirmPwd)) {
            ToastUtil.showToast(this, getString(R.string.jrmf_new_pwd_not_empty));
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.showToast(this, getString(R.string.pwd_not_same));
            return;
        }

        // Checked after the form fields, so input errors are reported before the missing-code
        // message.
        if (!hasReqVerCode) {
            ToastUtil.showToast(this, getString(R.string.jrmf_first_get_verify_code));
            return;
        }

        TaskExecutor.execute(new NetProcessTask(this,
                new INetCallbackImpl() {
                    @Override
                    public Object doInBackground(int taskId, Object... args) {
                        LoadingDialogHelper.getInstance().dialogLoading(context, getString(R.string.waiting));
                        // Phone, code and password are read from the fields again at request time,
                        // untrimmed, alongside the serialId from the code request.
                        return RedPacketApi.resetPwd(CurrentUser.getUserId(), rongCloudToken, serialId, et_userphone.getText().toString(),
                                et_vcode.getText().toString(), et_password.getText().toString());
                    }

                    @Override
                    public void onPostExecute(int taskId, Object data) {
                        LoadingDialogHelper.getInstance().dialogCloseLoading(context);
                        // Anything that is not a BaseModel, null included, is shown as a network
                        // error.
                        if (data != null && data instanceof BaseModel) {
                            BaseModel response = (BaseModel) data;
                            if (response.isSuccess()) {
                                ToastUtil.showToast(ResetPswdActivity.this, getString(R.string.set_pwd_succ));
                                // The screen closes only on success; on failure the server's
                                // respmsg is shown and the form is kept for another try.
                                finish();
                            } else {
                                ToastUtil.showToast(ResetPswdActivity.this, response.respmsg);
                            }
                        } else {
                            ToastUtil.showToast(context, getString(R.string.net_error_l));
                        }
                    }
                },null));

    }


    /**
     * Inner class so its callbacks can reach tv_send_code; onTick keeps the view unclickable for
     * the whole countdown.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The jrmf_some_second string serves as a format taking the remaining whole seconds.
            tv_send_code.setText(String.format(getString(R.string.jrmf_some_second), millisUntilFinished / 1000));
            tv_send_code.setClickable(false);
        }

        @Override
        public void onFinish() {
            tv_send_code.setText(getString(R.string.re_send));
            // After the countdown the view is clickable again and relabelled for resending; a new
            // successful request replaces serialId and restarts the timer.
            tv_send_code.setClickable(true);
        }

    }
}

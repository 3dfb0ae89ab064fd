/*
 * Checks the user's drawn gesture against the one saved in preferences, and offers an
 * account-password path for when the gesture is forgotten. A correct gesture or password has two
 * outcomes. By default it opens GestureCreateActivity to set a new gesture. When started with the
 * "close" extra set to true, it turns the gesture lock off and returns RESULT_OK. Wrong attempts
 * are counted in a persisted preference, so the count carries across visits to this screen. Counts
 * one to four show rising warnings, and the fifth failure in a row wipes the gesture settings and
 * logs the user out through gotoLogin.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.util.DensityUtil;
import com.evvalio.byod.portal.modelkit.common.util.LockPatternUtil1;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.util.AndtoidRomUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.star.lockpattern.widget.LockPatternView;

import io.rong.imkit.RongIM;

import java.util.List;

/**
 * 手势密码主界面
 * 设置手势密码-》验证手势密码-》关闭手势密码
 */
public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Time in milliseconds that a wrong pattern stays drawn in error mode before the view clears
     * it.
     */
    private static final long DELAYTIME = 600L;
    TextView messageTv;
    TextView goLoginText;
    LockPatternView lockPatternView;
    private List<LockPatternView.Cell> mChosenPattern = null;
    /**
     * Chooses what a successful check does: false leads on to creating a new gesture, true
     * switches the gesture lock off. It is read from the "close" intent extra in onCreate.
     */
    boolean isClose = false;
    private Toolbar toolbar;
    private TextView titleText;

    // 请求安装程序
    public static final int REQUEST_INSTALL = 1;
    /**
     * A RESULT_OK for this request is passed on to the caller before finishing, whereas
     * REQUEST_INSTALL just finishes.
     */
    public static final int REQUEST_UNINSTALL = 2;

    /**
     * Sets up the toolbar and back navigation, sizes the pattern grid to the screen, attaches the
     * pattern listener and reads the close flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        messageTv = (TextView) findViewById(R.id.messageTv);
        goLoginText = (TextView) findViewById(R.id.forgetGestureBtn);
        goLoginText.setOnClickListener(this);
        ActionBar bar = setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        titleText = (TextView)findViewById(R.id.common_title);
        titleText.setText(R.string.gesture_verify_gesture);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the toolbar reports RESULT_OK to the caller even though no
                // gesture was verified, matching onBackPressed.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // The grid becomes a square of screen width minus a side margin (80dp on phones, 200dp on
        // tablets), but only when that is larger than 270dp; otherwise the layout's own size
        // stays. Example at density 2 on a 1080px phone: 1080 - 160 = 920 > 540, so the view is
        // 920x920px.
        int width = DensityUtil.getScreenWidth(this);
        if(!PortalEnv.getInstance().getDevice().isTable()) {
            if( width - DensityUtil.dip2px(this, 80) > DensityUtil.dip2px(this, 270)) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                width - DensityUtil.dip2px(this, 80),
                                width - DensityUtil.dip2px(this, 80));
                lockPatternView.setLayoutParams(params);
            }
        }else{
            if( width - DensityUtil.dip2px(this, 200) > DensityUtil.dip2px(this, 270)) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                width - DensityUtil.dip2px(this, 200),
                                width - DensityUtil.dip2px(this, 200));
                lockPatternView.setLayoutParams(params);
            }
        }
        lockPatternView.setOnPatternListener(patternListener);
        isClose = getIntent().getBooleanExtra("close", false);

    }

    /**
     * Both routes lead away from the pattern: the change-password id opens ChangePwdActivity2, and
     * the forgot-gesture text opens the password dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_change_pwd) {
            Intent intentChangePwd = new Intent(getApplicationContext(), ChangePwdActivity2.class);
            startActivity(intentChangePwd);
        }else if (v.getId() == R.id.forgetGestureBtn) {
            forgetGesturePasswrod();
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would get
        // RESULT_CANCELED.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results trigger anything. An install request just closes this screen, and
        // an uninstall request also passes OK back.
        if (resultCode == RESULT_OK & requestCode == REQUEST_INSTALL) {
            finish();
        }
        if (resultCode == RESULT_OK & requestCode == REQUEST_UNINSTALL) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Logs the user out after too many wrong gestures: clears the stored sid, calls the logout
     * request, stops push delivery, logs out of RongIM and clears the saved encrypted password. It
     * then hands control to the back-login listener's onCancelLogin, if one is registered.
     */
    private void gotoLogin() {
        //清除登陆
        PreferenceHelper.setSid(this, "");// sid
        RequestHelper.logout(this);
        // Push shutdown depends on the ROM. Non-Huawei devices stop JPush, while Huawei devices
        // delete their saved push token on a background thread.
        if (!AndtoidRomUtil.getHuaWeiSystem(getApplicationContext())) {
            JPushInterface.stopPush(getApplicationContext());
        }else{
            new Thread(){
                @Override
                public void run() {

                    // The token delete goes through the application's client. It is skipped when
                    // there is no saved token or no client, and any exception is only logged so
                    // the logout goes on.
                    try {
                        String token = PreferenceHelper.getHuaweipushtoken(MyApplication.getInstance());
                        if (!TextUtils.isEmpty(token)) {
                            if (MyApplication.getInstance().getClient() != null) {
                                HuaweiPush.HuaweiPushApi.deleteToken(MyApplication.getInstance().getClient(), token);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PushLog", "delete token exception, " + e.toString());
                    }
                }
            }.start();
        }

        // RongIM is logged out only when an IM app key is configured and an instance exists.
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
            if(RongIM.getInstance() != null) {
                RongIM.getInstance().logout();
            }
        }
        //清空密码
        PreferenceHelper.setPasswordEncrypt(this, null);

        //退出系统
        if (AwsClient.getInstance().getAwsBackLoginListener() != null) {
            AwsClient.getInstance().getAwsBackLoginListener().onCancelLogin(this);
        }
    }

    /**
     * Pattern callbacks from the lock view: a new drawing cancels any pending clear, and a
     * finished drawing is checked and counted.
     */
    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Without this, the delayed clear scheduled after an error could wipe a pattern the
            // user has just started drawing.
            lockPatternView.removePostClearPatternRunnable();
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // A null or empty pattern is ignored and does not change the error count.
            if (pattern != null) {
                if (pattern.size() > 0) {
                    if (LockPatternUtil1.checkStrPattern(pattern, PreferenceHelper.getGesturePwd(MyApplication.getInstance()))) {
                        // A correct pattern resets the failure streak to zero.
                        PreferenceHelper.setGestureErrorNum(MyApplication.getInstance(), 0);
                        updateStatus(Status.CORRECT);
                    } else {
                        // The persisted count is raised first and then read back for each branch.
                        // Example: after three earlier failures, the count becomes 4 and ERROR4 is
                        // shown; one more failure makes 5, which reaches the lockout branch.
                        PreferenceHelper.setGestureErrorNum(MyApplication.getInstance(), PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) + 1);
                        if (PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) == 4) {
                            updateStatus(Status.ERROR4);
                        } else if (PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) == 3) {
                            updateStatus(Status.ERROR3);
                        } else if (PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) == 2) {
                            updateStatus(Status.ERROR2);
                        } else if (PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) == 1) {
                            updateStatus(Status.ERROR1);
                        } else if (PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) > 4) {
                            updateStatus(Status.ERROR1);
                            PreferenceHelper.setGestureOpen(MyApplication.getInstance(), false);
                            PreferenceHelper.setGesturePwd(MyApplication.getInstance(), "");
                            PreferenceHelper.setGestureErrorNum(MyApplication.getInstance(), 0);
                            gotoLogin();
                        }
                    }
                }
            }
        }
    };

    /**
     * Shows the status's message and color. Error states draw the pattern in error mode and
     * schedule it to clear after DELAYTIME, while CORRECT goes on to the success handling.
     */
    private void updateStatus(Status status) {
        messageTv.setText(status.strId);
        messageTv.setTextColor(getResources().getColor(status.colorId));
        switch (status) {
            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case ERROR1:
            case ERROR2:
            case ERROR3:
            case ERROR4:
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
            case CORRECT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                loginGestureSuccess();
                break;
        }
    }

    /**
     * Resets the same three preferences as the lockout path: error count, enabled flag and stored
     * pattern.
     */
    private void closeGesture() {
        PreferenceHelper.setGestureErrorNum(getApplicationContext(), 0);
        PreferenceHelper.setGestureOpen(getApplicationContext(), false);
        PreferenceHelper.setGesturePwd(getApplicationContext(), "");
    }

    /**
     * The isClose branch decides between opening the create-gesture screen and switching the
     * gesture off with RESULT_OK; both finish this activity.
     */
    private void loginGestureSuccess() {
        if (!isClose) {
            Intent intentCreateGesture = new Intent(getApplicationContext(), GestureCreateActivity.class);
            startActivity(intentCreateGesture);
            finish();
        } else {
            closeGesture();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Pairs each verification state with the string and color resources updateStatus shows in the
     * message line.
     */
    private enum Status {
        DEFAULT(R.string.gesture_old, R.color.grey_a5a5a5),

        ERROR1(R.string.gesture_error1, R.color.red_f4333c),
        ERROR2(R.string.gesture_error2, R.color.red_f4333c),
        ERROR3(R.string.gesture_error3, R.color.red_f4333c),
        ERROR4(R.string.gesture_error4, R.color.red_f4333c),

        CORRECT(R.string.gesture_correct, R.color.grey_a5a5a5);

        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }

        private int strId;
        private int colorId;
    }

    /**
     * Both dialogs are built on first use and reused afterwards.
     */
    MaterialDialog dialog;
    MaterialDialog errorDialog;

    void forgetGesturePasswrod() {
        showPwdDialog();
    }

    /**
     * Builds the password dialog once, showing the current user's uid as content and a masked text
     * input. The OK button is enabled only while the input is non-empty. Each call clears the
     * input before showing, which through the watcher also disables OK again.
     */
    private void showPwdDialog() {
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(this).title(getString(R.string.portal_shoushi_denglu))
                    .content(PortalEnv.getInstance().getUser().getUid())
                    .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)
                    .positiveColor(getResources().getColor(R.color.blue_49A9EE))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The entered text is sent for server verification, and the dialog is
                            // dismissed only when that succeeds.
                            verifyPwd(dialog.getInputEditText().getText().toString());
                        }
                    }).input(getString(R.string.portal_shoushi_denglu_tips), "", new MaterialDialog.InputCallback() {
                        // The input callback is empty; the positive-button handler does the work.
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                        }
                    }).build();
            dialog.getInputEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps OK enabled exactly while there is text, so an empty password cannot be
                    // submitted from the button.
                    if (!TextUtils.isEmpty(s.toString())) {
                        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                    } else {
                        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                    }
                }
            });
            // The input starts empty, so OK starts disabled.
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        }
        dialog.getInputEditText().setText("");
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Builds the password-error dialog on first use; its OK button just dismisses it.
     */
    private void showErrorPwd() {
        if(errorDialog == null){
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .content(R.string.gesture_pwd_error)
                    .negativeText(R.string.mis_permission_dialog_go_cancel1)
                    .negativeColor(getResources().getColor(R.color.gray_B2B2B2))
                    .positiveText(R.string.dialog_ok)
                    .positiveColor(getResources().getColor(R.color.main_theme_color))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            errorDialog.dismiss();
                        }
                    });
            errorDialog = builder.build();
        }
        if(!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Re-logs in with the stored domain and UID plus the typed password, behind a progress
     * indicator. Only success is handled here: it closes the dialog and takes the same branch as a
     * correct gesture. An empty password sends no request.
     */
    private void verifyPwd(String pwd) {
        AslpCallBack callBack = new CallBackWithProgress(GestureVerifyActivity.this, getString(R.string.portal_shoushi_yanzheng)) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!isClose) {
                    Intent intentCreateGesture = new Intent(getApplicationContext(), GestureCreateActivity.class);
                    startActivity(intentCreateGesture);
                    finish();
                } else {
                    closeGesture();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        };
        if (!TextUtils.isEmpty(pwd)) {
            RequestHelper.reLogin(this,
                    PreferenceHelper.getDomain(this),
                    PreferenceHelper.getUID(this),
                    pwd,
                    PortalEnv.getInstance().getDevice(),
                    callBack);
        }

    }
}

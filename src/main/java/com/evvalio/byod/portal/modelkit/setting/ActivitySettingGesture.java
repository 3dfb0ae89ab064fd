/*
 * Shows the gesture lock switch and a change row, both reflecting PreferenceHelper's gesture flag.
 * Taps start the create or verify screens, and onResume reads the flag again on return instead of
 * inspecting results. In "forget" mode a password dialog collects the login password. verifyPwd
 * then checks it through RequestHelper.reLogin and, on success, clears all gesture preferences
 * before finishing with RESULT_OK.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSONObject;

/**
 * The gesture lock settings: turning it on (GestureCreateActivity), off (GestureVerifyActivity
 * with "close") and changing the gesture (GestureVerifyActivity, then a new one). Started with
 * "status" "forget" from the lock screen, it asks for the login password instead and, once the
 * server takes it, turns the gesture off, which lets the lock screen close.
 */
public class ActivitySettingGesture extends BaseActivity {

    /**
     * Request codes for the started screens; the state is refreshed in onResume rather than from
     * their results.
     */
    private static final int REQUEST_CREATE = 1;
    private static final int REQUEST_CLOSE = 2;

    /**
     * Display only: it is set from the preference in onResume and never read back.
     */
    private SwitchCompat gestureSwitch;
    /**
     * Hidden while the gesture lock is off, since there is nothing to change.
     */
    private View changeRow;
    /**
     * Built once and reused so repeated prompts do not stack dialogs.
     */
    private MaterialDialog pwdDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_rows);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.gesture_pwd_title);

        LinearLayout rows = (LinearLayout) findViewById(R.id.screens_rows);
        View switchRow = LayoutInflater.from(this).inflate(R.layout.screens_item_row, rows, false);
        ((TextView) switchRow.findViewById(R.id.screens_row_title)).setText(R.string.screens_gesture_open);
        gestureSwitch = (SwitchCompat) switchRow.findViewById(R.id.screens_row_switch);
        gestureSwitch.setVisibility(View.VISIBLE);
        switchRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open lock must be verified with "close" before it can be turned off; a closed
                // one goes straight to creating a gesture.
                if (PreferenceHelper.isGestureOpen(getApplicationContext())) {
                    Intent intent = new Intent(ActivitySettingGesture.this, GestureVerifyActivity.class);
                    intent.putExtra("close", true);
                    startActivityForResult(intent, REQUEST_CLOSE);
                } else {
                    startActivityForResult(new Intent(ActivitySettingGesture.this, GestureCreateActivity.class), REQUEST_CREATE);
                }
            }
        });
        rows.addView(switchRow);

        changeRow = LayoutInflater.from(this).inflate(R.layout.screens_item_row, rows, false);
        ((TextView) changeRow.findViewById(R.id.screens_row_title)).setText(R.string.screens_gesture_change);
        changeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without "close", so the verify screen leads on to setting a new gesture.
                startActivity(new Intent(ActivitySettingGesture.this, GestureVerifyActivity.class));
            }
        });
        rows.addView(changeRow);

        // Prompts at once, without waiting for a tap.
        if ("forget".equals(getIntent().getStringExtra("status"))) {
            showPwdDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return from the create or verify screens, so the switch and change row
        // always follow the stored flag.
        boolean open = PreferenceHelper.isGestureOpen(getApplicationContext());
        gestureSwitch.setChecked(open);
        changeRow.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    private void showPwdDialog() {
        if (pwdDialog == null) {
            pwdDialog = new MaterialDialog.Builder(this).title(getString(R.string.portal_shoushi_denglu))
                    .content(PortalEnv.getInstance().getUser() == null ? "" : PortalEnv.getInstance().getUser().getUid())
                    .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)
                    .positiveColor(getResources().getColor(R.color.blue_49A9EE))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The password is read from the input field here; the input callback
                            // below is left empty.
                            verifyPwd(dialog.getInputEditText().getText().toString());
                        }
                    }).input(getString(R.string.portal_shoushi_denglu_tips), "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        }
                    }).build();
        }
        // Clears any earlier attempt each time the dialog is shown.
        pwdDialog.getInputEditText().setText("");
        if (!pwdDialog.isShowing()) {
            pwdDialog.show();
        }
    }

    /**
     * Checks the login password with the server; success turns the gesture off.
     */
    private void verifyPwd(String pwd) {
        // An empty entry sends no request.
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        AslpCallBack callBack = new CallBackWithProgress(this, getString(R.string.portal_shoushi_yanzheng)) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                // Resets the error count, the flag and the stored gesture together, so no stale
                // count or gesture carries over to a later lock.
                PreferenceHelper.setGestureErrorNum(getApplicationContext(), 0);
                PreferenceHelper.setGestureOpen(getApplicationContext(), false);
                PreferenceHelper.setGesturePwd(getApplicationContext(), "");
                // Tells the lock screen that started this one that the gesture is off.
                setResult(Activity.RESULT_OK);
                finish();
            }
        };
        // Checks the password against the stored domain and UID, as a fresh login would.
        RequestHelper.reLogin(this,
                PreferenceHelper.getDomain(this),
                PreferenceHelper.getUID(this),
                pwd,
                PortalEnv.getInstance().getDevice(),
                callBack);
    }
}

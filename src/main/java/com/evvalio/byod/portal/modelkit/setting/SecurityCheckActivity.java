/*
 * Runs a device compliance check and shows its outcome: a title saying compliant or not, a text
 * built from the check's info strings, and action rows for the password and root findings.
 * updateView calls AwsClient.checkDevice off the main thread, builds the texts in the success
 * callback and posts all view changes to the UI thread. Tapping the password row opens the system
 * new-password screen. When that screen returns under REQUEST_PASSWORD_SETTING, the check runs
 * again. The device-admin status read once in onCreate decides whether password quality is
 * reapplied before that screen opens.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.SecurityModel;

@SuppressLint("NewApi")
public class SecurityCheckActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult in onClick and matched in onActivityResult to
     * trigger a recheck.
     */
    public static final int REQUEST_PASSWORD_SETTING = 1000;
    private Toolbar toolbar;
    private TextView titleText, contentTV;
    private RelativeLayout passRel, rootRel;
    private LinearLayout contianerLay;

    /**
     * These three are set once in onCreate, and active is not re-read later, so onClick uses the
     * admin status from when the activity was created.
     */
    private DevicePolicyManager policyManager;
    private ComponentName componentName;
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_check);
        ActionBar mActionBar = setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        mActionBar.setTitle("");
        titleText = (TextView) findViewById(R.id.common_title);
        titleText.setText(R.string.title_activity_security_check);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        contentTV = (TextView) findViewById(R.id.result_content);
        contianerLay = (LinearLayout) findViewById(R.id.security_setting_contianer);

        passRel = (RelativeLayout) findViewById(R.id.action_pass);
        rootRel = (RelativeLayout) findViewById(R.id.action_root);

        policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        componentName = new ComponentName(getApplicationContext(), ReceiverAdmin.class);
        // active is true when ReceiverAdmin is currently an enabled device administrator.
        active = policyManager.isAdminActive(componentName);
        updateView();
    }


    private void updateView() {
        // AsyncTask.execute runs the Runnable on AsyncTask's shared serial executor, keeping the
        // checkDevice call off the main thread.
        AsyncTask.execute(new Runnable() {
            // These flags live on each new Runnable, so every updateView call starts with both
            // false; onSuccess sets them and the UI runnable reads them.
            boolean showPass, showRoot;

            @Override
            public void run() {

                AwsClient.ResultCallback<SecurityModel> resultCallback = new AwsClient.ResultCallback<SecurityModel>() {
                    @Override
                    public void onSuccess(SecurityModel securityModel) {
                        final StringBuilder sb = new StringBuilder();
                        // A failed password check marks the password row for display and adds its
                        // info text when that text is non-empty.
                        if (!securityModel.isCheckPassword()) {
                            showPass = true;
                            if (!TextUtils.isEmpty(securityModel.getCheckPasswordInfo())) {
                                sb.append(securityModel.getCheckPasswordInfo());
                            }
                        }
                        if (!securityModel.isAppRoot()) {
                            showRoot = true;
                            if (!TextUtils.isEmpty(securityModel.getRootInfo())) {
                                // The CRLF separator is added only when text already exists, so a
                                // lone root message has no leading line break.
                                if (sb.length() > 0) {
                                    sb.append("\r\n");
                                }
                                sb.append(securityModel.getRootInfo());
                            }
                        }
                        final StringBuilder title = new StringBuilder();
                        // The title depends only on whether either info text is non-empty, not on
                        // the check flags. For example, a failed password check with an empty info
                        // text still yields the compliant title.
                        if (TextUtils.isEmpty(securityModel.getCheckPasswordInfo()) && TextUtils.isEmpty(securityModel.getRootInfo())) {
                            title.append(getString(R.string.portal_setting_device_hegui));
                        } else {
                            title.append(getString(R.string.portal_setting_device_buhegui));
                        }
                        // onSuccess is not assumed to run on the main thread, so every view change
                        // is posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView tv = (TextView) findViewById(R.id.result_title);
                                tv.setText(title.toString());
                                // The content text is shown only when at least one info text was
                                // gathered, and is hidden otherwise.
                                if (sb.length() > 0) {
                                    if (contentTV.getVisibility() == View.GONE) {
                                        contentTV.setVisibility(View.VISIBLE);
                                    }
                                    contentTV.setText(sb.toString());
                                } else {
                                    contentTV.setVisibility(View.GONE);
                                }
                                // The action container also keys on the text length. A failed
                                // check whose info text is empty therefore shows no action rows,
                                // even though showPass or showRoot is set.
                                if (sb.length() > 0) {
                                        contianerLay.setVisibility(View.VISIBLE);
                                    if (showPass) {
                                        passRel.setVisibility(View.VISIBLE);
                                        // Only the password row gets this activity as click
                                        // listener; the root row is shown without one.
                                        passRel.setOnClickListener(SecurityCheckActivity.this);
                                    } else {
                                        passRel.setVisibility(View.GONE);
                                    }
                                    if (showRoot) {
                                        if (contianerLay.getVisibility() == View.GONE) {
                                            contianerLay.setVisibility(View.VISIBLE);
                                        }
                                        rootRel.setVisibility(View.VISIBLE);
                                    } else {
                                        rootRel.setVisibility(View.GONE);
                                    }
                                } else {
                                    contianerLay.setVisibility(View.GONE);
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(AslpError error) {

                    }
                };
                AwsClient.checkDevice(resultCallback);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the check reruns even if the user leaves the password
        // screen without changing anything.
        switch (requestCode) {
            case REQUEST_PASSWORD_SETTING: {
                updateView();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_pass) {
            // ACTION_SET_NEW_PASSWORD opens the system screen for choosing a new device password.
            Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            //设备管理员已激活时才设置密码质量
            if (active) {
                // setPasswordQuality throws a SecurityException for a component that is not an
                // active admin, hence the guard. Here it reapplies the quality currently stored
                // for this admin.
                policyManager.setPasswordQuality(componentName, policyManager.getPasswordQuality(componentName));
            }
            startActivityForResult(intent, REQUEST_PASSWORD_SETTING);
        }
    }
}

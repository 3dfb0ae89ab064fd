/*
 * Shows a read-only summary of a password policy passed in the launching intent under the key
 * "password". onCreate binds one value TextView and one enclosing row per setting. It then fills
 * each value from the policy's PasswordCfg, or hides the row when the setting is absent or, for
 * some settings, zero. Nothing is written back, and the back arrow just finishes the activity.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.model.PolicyModel;
import com.evvalio.byod.portal.modellib.policy.model.PasswordCfg;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;

public class PolicyPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Each value text sits inside the matching RelativeLayout row declared below, so hiding a row
     * hides its label and value together.
     */
    private TextView requireAlphanumericText, minLengthText,
            minComplexcharsText, maxpinageindaysText, maxinactivityText,
            pinhistoryText, maxfailedattemptsText;

    private RelativeLayout requireAlphanumericRel, minLengthRel,
            minComplexcharsRel, maxpinageindaysRel, maxinactivityRel,
            pinhistoryRel, maxfailedattemptsRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);

        // From API 21 the view with id temp is padded down by getStatusBarHeight() from
        // BaseActivity, so its content starts below the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            findViewById(R.id.temp).setPadding(0, getStatusBarHeight(), 0, 0);
        }

        MaterialMenuView menuView = (MaterialMenuView) findViewById(R.id.leftBtn);
        menuView.setState(MaterialMenuDrawable.IconState.ARROW);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requireAlphanumericRel = (RelativeLayout) findViewById(R.id.password_require_alphanumeric_rel);
        requireAlphanumericText = (TextView) findViewById(R.id.password_require_alphanumeric);
        minLengthRel = (RelativeLayout) findViewById(R.id.password_min_length_rel);
        minLengthText = (TextView) findViewById(R.id.password_min_length);
        minComplexcharsRel = (RelativeLayout) findViewById(R.id.password_min_complexchars_rel);
        minComplexcharsText = (TextView) findViewById(R.id.password_min_complexchars);
        maxpinageindaysRel = (RelativeLayout) findViewById(R.id.password_maxpinageindays_rel);
        maxpinageindaysText = (TextView) findViewById(R.id.password_maxpinageindays);
        maxinactivityRel = (RelativeLayout) findViewById(R.id.password_maxinactivity_rel);
        maxinactivityText = (TextView) findViewById(R.id.password_maxinactivity);
        pinhistoryRel = (RelativeLayout) findViewById(R.id.password_pinhistory_rel);
        pinhistoryText = (TextView) findViewById(R.id.password_pinhistory);
        maxfailedattemptsRel = (RelativeLayout) findViewById(R.id.password_maxfailedattempts_rel);
        maxfailedattemptsText = (TextView) findViewById(R.id.password_maxfailedattempts);

        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the activity must be started with an extras
        // bundle; a missing "password" entry yields null, and every row then keeps its layout
        // defaults.
        PolicyModel pwdPolicy = (PolicyModel) intent.getExtras().get("password");
        // A policy of any other type is ignored the same way as a null one, leaving all rows as
        // the layout defines them.
        if (pwdPolicy != null && pwdPolicy.getType().equals(PolicyModel.TYPE_PWD)) {
            // Returning early here also leaves every row visible with its layout text, since no
            // setting has been applied yet.
            if (pwdPolicy.getInfo() == null || pwdPolicy.getInfo().getPwd() == null) {
                return;
            }
            PasswordCfg pwd = pwdPolicy.getInfo().getPwd();

            // The alphanumeric flag is always shown as the yes/no string, and its row is never
            // hidden.
            if (pwd.isRequireAlphanumeric()) {
                requireAlphanumericText.setText(getString(R.string.portal_dialog_yes));
            } else {
                requireAlphanumericText.setText(getString(R.string.portal_dialog_no));
            }

            // Only null hides the minimum length, so a length of 0 is still shown as "0".
            if (pwd.getMinLength() != null) {
                minLengthText.setText(pwd.getMinLength()+"");
            } else {
                minLengthRel.setVisibility(View.GONE);
            }

            // Unlike the minimum length, a value equal to the boxed int 0 is treated like null
            // here, so 0 complex characters hides the row.
            if (pwd.getMinComplexChars() != null && !pwd.getMinComplexChars().equals(0)) {
                minComplexcharsText.setText(pwd.getMinComplexChars()+"");
            } else {
                minComplexcharsRel.setVisibility(View.GONE);
            }

            if (pwd.getMaxPINAgeInDays() != null && !pwd.getMaxPINAgeInDays().equals(0)) {
                // The count is followed by the localized day unit, so 30 shows as "30" plus the
                // portal_policy_day string; 0 hides the row.
                maxpinageindaysText.setText(pwd.getMaxPINAgeInDays()+getString(R.string.portal_policy_day));
            } else {
                maxpinageindaysRel.setVisibility(View.GONE);
            }

            // The inactivity value gets the localized minute unit appended, and 0 is still shown
            // because only null hides this row.
            if (pwd.getMaxInactivity() != null) {
                maxinactivityText.setText(pwd.getMaxInactivity()+getString(R.string.portal_policy_min));
            } else {
                maxinactivityRel.setVisibility(View.GONE);
            }

            // The null check must come first, because != 0 unboxes the value and would throw on
            // null; a history of 0 hides the row.
            if (pwd.getPinHistory() != null && pwd.getPinHistory() != 0) {
                pinhistoryText.setText(pwd.getPinHistory()+"");
            } else {
                pinhistoryRel.setVisibility(View.GONE);
            }

            // Only null hides the failed-attempts row, so a limit of 0 is shown as "0".
            if (pwd.getMaxFailedAttempts() != null) {
                maxfailedattemptsText.setText(pwd.getMaxFailedAttempts()+"");
            } else {
                maxfailedattemptsRel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}

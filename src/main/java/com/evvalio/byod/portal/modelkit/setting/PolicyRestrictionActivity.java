/*
 * Shows two yes/no device restriction values. Whether the device is rootable is checked locally
 * through SecurityPolicy.checkRootable. Whether the camera is allowed is read from a PolicyModel
 * passed in the intent under the key "res". The back arrow finishes the activity.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.model.PolicyModel;
import com.evvalio.byod.portal.modellib.policy.model.RestrictionCfg;
import com.evvalio.byod.portal.util.SecurityPolicy;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;

public class PolicyRestrictionActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView cameraText, rootText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_restriction);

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

        cameraText = (TextView) findViewById(R.id.device_camera);
        rootText = (TextView) findViewById(R.id.device_root);
        // The root row reflects the device's own state, not the policy, so it is filled even when
        // no policy arrives.
        if (SecurityPolicy.checkRootable(getApplicationContext())) {
            rootText.setText(R.string.portal_dialog_yes);
        } else {
            rootText.setText(R.string.portal_dialog_no);
        }

        Intent intent = getIntent();
            // The extras bundle must exist, but the "res" entry itself may be null, which is
            // handled below.
            PolicyModel resPolicy = (PolicyModel) intent.getExtras().get("res");
            // Camera shows yes only for a TYPE_CFG policy whose info holds a non-null
            // RestrictionCfg with isAllowCamera() true; every other case falls through to no.
            if (resPolicy != null) {
                //摄像头配置
                if (resPolicy.getType().equals(PolicyModel.TYPE_CFG)
                        && resPolicy.getInfo() != null
                        && resPolicy.getInfo().getCfg() != null) {
                    RestrictionCfg rs = resPolicy.getInfo().getCfg();
                    if (rs.isAllowCamera()) {
                        cameraText.setText(R.string.portal_dialog_yes);
                    } else {
                        cameraText.setText(R.string.portal_dialog_no);
                    }
                } else {
                        // A policy of a different type, or one without info or config, reads as
                        // camera not allowed.
                        cameraText.setText(R.string.portal_dialog_no);
                }
            } else {
                        cameraText.setText(R.string.portal_dialog_no);
            }
    }

    @Override
    public void onClick(View v) {
    }
}

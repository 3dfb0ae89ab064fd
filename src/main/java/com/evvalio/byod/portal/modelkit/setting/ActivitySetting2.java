/*
 * Hosts the device information settings fragment in a plain container, titled "device". A toolbar
 * text action opens PolicyConfigActivity.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.fragment.settings.pad.SettingItemFragment;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;

/**
 * The device: the device information pane of the pad settings (model, system, asset type,
 * registration, the security check and unregistering), with the device policies behind the
 * toolbar action.
 */
public class ActivitySetting2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_container);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_device);
        // The shared layout keeps this action hidden by default, so it is made visible here.
        TextView policyText = (TextView) findViewById(R.id.screens_action);
        policyText.setText(R.string.setting_cfg);
        policyText.setVisibility(View.VISIBLE);
        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySetting2.this, PolicyConfigActivity.class));
            }
        });
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.screens_container, new SettingItemFragment(SettingItemFragment.ITEM_TYPE.TYPE_DEVICE_INFO, getString(R.string.screens_device)))
                    .commit();
        }
    }
}

/*
 * Shows the app's icon, name and installed version, and offers a button that calls
 * RequestHelper.checkUPdate to look for a newer version.
 */
package com.evvalio.byod.portal.modelkit.other;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;

/**
 * About the app: its icon, name and version, and a check for a newer version on the server.
 */
public class ActivityAbout2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_info);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_about);

        ((ImageView) findViewById(R.id.screens_image)).setImageResource(R.drawable.ic_aws_logo);
        ((TextView) findViewById(R.id.screens_text1)).setText(R.string.app_name);
        // Stays empty when the package has no versionName or can't be found, so the version text
        // is always formatted with a non-null string.
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.screens_text2)).setText(getString(R.string.screens_version, version));
        TextView checkText = (TextView) findViewById(R.id.screens_ok);
        // The layout's OK view is reused here as the update-check button and has to be made
        // visible.
        checkText.setText(R.string.screens_check_update);
        checkText.setVisibility(View.VISIBLE);
        checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new check.
                RequestHelper.checkUPdate(ActivityAbout2.this, true);
            }
        });
    }
}

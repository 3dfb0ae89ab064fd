/*
 * Hands an incoming data URI to the package installer as an APK view intent, started through the
 * application context. The activity then finishes whether or not the launch succeeded.
 */
package com.evvalio.byod.portal.modelkit.work;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evvalio.byod.portal.modelkit.application.MyApplication;

public class InstallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Uri uri = getIntent().getData();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the start goes through a non-activity context. The read
            // grant lets the installer open a content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            MyApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }


}

/*
 * Starts the scanner (CaptureActivity2) as soon as it is created, forwarding any data Uri from its
 * own intent. When the result comes back it routes the scanned text, and it finishes either way.
 * It has no screen of its own; onCreate and onActivityResult are its only steps, in that order.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modelkit.other.QrDetailActivity;
import com.zxing.activity.CaptureActivity2;

/**
 * Scans a QR code from the home screen's menus (through the scanner screen) and acts on it itself,
 * since its starters hand it no result: a web address opens in the portal's browser, any other
 * text shows in QrDetailActivity.
 */
public class CaptureActivity3 extends BaseActivity {

    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation, such as a rotation, so a second scanner is not started while
        // the first one's result is still due.
        if (savedInstanceState == null) {
            Intent scan = new Intent(this, CaptureActivity2.class);
            if (getIntent().getData() != null) {
                scan.setData(getIntent().getData());
            }
            startActivityForResult(scan, REQUEST_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        // Read only from a successful result; a cancelled scan leaves content null, and the screen
        // just closes without a message.
        String content = resultCode == RESULT_OK && data != null ? data.getStringExtra("result") : null;
        if (resultCode == RESULT_OK && TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, R.string.portal_erweimaerror);
        } else if (!TextUtils.isEmpty(content)) {
            Intent intent = new Intent();
            if (content.startsWith("http://") || content.startsWith("https://")) {
                intent.setClass(this, ActivityWeb.class);
                intent.putExtra("url", content);
                intent.putExtra(ActivityWeb.TAG_TITLE, getString(R.string.portal_barcode_result));
            } else {
                intent.setClass(this, QrDetailActivity.class);
                intent.putExtra("detail", content);
            }
            startActivity(intent);
        }
        finish();
    }
}

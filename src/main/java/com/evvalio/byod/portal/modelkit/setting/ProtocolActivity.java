/*
 * Shows the user agreement and reports the choice to the caller through the activity result.
 * Clicking the accept view returns RESULT_OK, while the decline view or the back arrow returns
 * RESULT_CANCELED. The result only reaches a caller that started this activity with
 * startActivityForResult.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;

/**
 * 用户协议
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        MaterialMenuView backBtn = (MaterialMenuView) findViewById(R.id.leftBtn);
        backBtn.setState(MaterialMenuDrawable.IconState.ARROW);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow counts as declining, so the caller receives the same result as
                // from the decline view.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.protocol_accept).setOnClickListener(this);
        findViewById(R.id.protocol_disaccept).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the accept and decline views route here; a click from any other view leaves the
        // activity open.
        if (v.getId() == R.id.protocol_accept) {
            setResult(Activity.RESULT_OK);
            finish();
        }else if(v.getId() == R.id.protocol_disaccept){
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}

/*
 * Shows a barcode scan result: the toolbar gets a back icon and a localized title, and the text
 * passed in the "detail" extra fills a text view.
 */
package com.evvalio.byod.portal.modelkit.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;

public class QrDetailActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleText;
    private TextView detailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setUpToolBar, which looks up R.id.toolbar in this layout. The layout
        // must contain that toolbar, since actionBar is used directly.
        setContentView(R.layout.activity_qr_detail);
        ActionBar actionBar = setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        // Empties the built-in title so that only the custom common_title view shows text.
        actionBar.setTitle("");
        titleText = (TextView)findViewById(R.id.common_title);
        titleText.setText(R.string.portal_barcode_result);

        // Replaces the base listener, which called finish, with onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        detailText = (TextView)findViewById(R.id.temp1);
        Intent intent = getIntent();
        // Without the extra, the text view keeps its text from the layout.
        if(intent.hasExtra("detail")){
            detailText.setText(intent.getStringExtra("detail"));
        }
    }

}

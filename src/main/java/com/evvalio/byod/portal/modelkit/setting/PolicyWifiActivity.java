/*
 * Lists the Wi-Fi entries of a PolicyModel, passed in the intent under the key "wifi", in a
 * ListView backed by WifiAdapter. The adapter is attached before any data is added and notified
 * once after the optional addAll. When nothing was added, the divider is hidden and an empty-state
 * text is shown instead. The back arrow finishes the activity.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.WifiAdapter;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.model.PolicyModel;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;

public class PolicyWifiActivity extends BaseActivity implements
        View.OnClickListener {

    private ListView lv;
    private TextView emptyTV, dividerTV;
    /**
     * Holds the activity itself, passed as the adapter's context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wifi);

        lv = (ListView) findViewById(R.id.list);
        emptyTV = (TextView) findViewById(R.id.empty);
        dividerTV = (TextView) findViewById(R.id.list_divider);

        context = this;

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
        Intent intent = getIntent();
        // The extras bundle must be present, while a missing "wifi" entry simply leaves the list
        // empty.
        PolicyModel wifiPolicy = (PolicyModel) intent.getExtras().get("wifi");
        WifiAdapter adapter = new WifiAdapter(context);
        lv.setAdapter(adapter);

        // Only a TYPE_WIFI policy with a non-null Wi-Fi list is loaded; any other case leaves the
        // adapter empty.
        if (wifiPolicy != null && wifiPolicy.getType().equals(PolicyModel.TYPE_WIFI)) {
            if (wifiPolicy.getInfo() != null && wifiPolicy.getInfo().getWifis() != null) {
                adapter.addAll(wifiPolicy.getInfo().getWifis());
            }
        }

        // Needed because items may have been added after setAdapter, so the list must be told to
        // redraw.
        adapter.notifyDataSetChanged();
        // For an empty adapter the divider is hidden and the empty text shown; otherwise both keep
        // their layout visibility.
        if (adapter.isEmpty()) {
            dividerTV.setVisibility(View.GONE);
            emptyTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }
}

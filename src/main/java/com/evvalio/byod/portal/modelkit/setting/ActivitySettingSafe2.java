/*
 * Account security rows built in code: gesture lock, change password, keep password and auto
 * login. The two switch rows write PreferenceHelper directly and then redraw both switches from it
 * through updateSwitches. onResume refreshes the gesture value and the switches after returning
 * from the other screens.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.util.PreferenceHelper;

/**
 * Account security: the gesture lock, the login password, keeping the password and logging in
 * automatically (automatic login needs the kept password, so each switch follows the other as the
 * user information pane does).
 */
public class ActivitySettingSafe2 extends BaseActivity {

    /**
     * Parent for the rows; addRow appends to it, so call order is display order.
     */
    private LinearLayout rows;
    private SwitchCompat keepSwitch;
    private SwitchCompat autoSwitch;
    /**
     * Shows on or off for the gesture lock; set in onResume because the gesture screen can change
     * it.
     */
    private TextView gestureValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_rows);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_safe);
        rows = (LinearLayout) findViewById(R.id.screens_rows);

        View gestureRow = addRow(R.string.gesture_pwd_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySettingSafe2.this, ActivitySettingGesture.class));
            }
        });
        gestureValue = (TextView) gestureRow.findViewById(R.id.screens_row_value);
        addRow(R.string.screens_change_pwd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySettingSafe2.this, ChangePwdActivity2.class));
            }
        });
        // Turning keep-password off also turns auto login off, since auto login needs the kept
        // password.
        keepSwitch = switchOf(addRow(R.string.screens_keep_pwd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean keep = !PreferenceHelper.isKeepPassword(ActivitySettingSafe2.this);
                PreferenceHelper.SetKeepPassword(ActivitySettingSafe2.this, keep);
                if (!keep) {
                    PreferenceHelper.SetAutomaticallyLogin(ActivitySettingSafe2.this, false);
                }
                // Both switches are redrawn because the tap may have changed both preferences.
                updateSwitches();
            }
        }));
        // Turning auto login on also turns keep-password on; turning it off leaves keep-password
        // as it was.
        autoSwitch = switchOf(addRow(R.string.screens_auto_login, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean auto = !PreferenceHelper.isAutomaticallyLogin(ActivitySettingSafe2.this);
                PreferenceHelper.SetAutomaticallyLogin(ActivitySettingSafe2.this, auto);
                if (auto) {
                    PreferenceHelper.SetKeepPassword(ActivitySettingSafe2.this, true);
                }
                updateSwitches();
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        gestureValue.setText(PreferenceHelper.isGestureOpen(this) ? R.string.screens_on : R.string.screens_off);
        updateSwitches();
    }

    /**
     * The switches only mirror the preferences; the row click handlers are what change them.
     */
    private void updateSwitches() {
        keepSwitch.setChecked(PreferenceHelper.isKeepPassword(this));
        autoSwitch.setChecked(PreferenceHelper.isAutomaticallyLogin(this));
    }

    private View addRow(int title, View.OnClickListener listener) {
        View row = LayoutInflater.from(this).inflate(R.layout.screens_item_row, rows, false);
        ((TextView) row.findViewById(R.id.screens_row_title)).setText(title);
        row.setOnClickListener(listener);
        rows.addView(row);
        return row;
    }

    /**
     * The row layout keeps its switch hidden; only rows passed here show one.
     */
    private static SwitchCompat switchOf(View row) {
        SwitchCompat s = (SwitchCompat) row.findViewById(R.id.screens_row_switch);
        s.setVisibility(View.VISIBLE);
        return s;
    }
}

/*
 * Lists three language rows, ticking the current one, and applies a choice through
 * MultiLanguageUtil. A different choice restarts the app from its launch intent in a fresh task.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.finddreams.languagelib.MultiLanguageUtil;

/**
 * The app's language: the system's, English or simplified Chinese. A new choice is kept and the
 * app starts again from its launcher screen so every screen shows in it (also when opened from
 * the login screen, "login").
 */
public class ActivitySettingLanguage extends BaseActivity {

    /**
     * Language types passed to MultiLanguageUtil, kept in the same order as NAMES, so index i
     * pairs the value with its label.
     */
    private static final int[] TYPES = {0, 1, 2};
    private static final int[] NAMES = {R.string.screens_language_system, R.string.screens_language_english, R.string.screens_language_chinese};

    private LinearLayout rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_rows);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_language);
        rows = (LinearLayout) findViewById(R.id.screens_rows);
        // Read once, so the tick reflects the language when the screen opened.
        int current = MultiLanguageUtil.getInstance().getLanguageType();
        for (int i = 0; i < TYPES.length; i++) {
            final int type = TYPES[i];
            View row = LayoutInflater.from(this).inflate(R.layout.screens_item_row, rows, false);
            ((TextView) row.findViewById(R.id.screens_row_title)).setText(NAMES[i]);
            ((TextView) row.findViewById(R.id.screens_row_value)).setText(type == current ? "\u2713" : "");
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(type);
                }
            });
            rows.addView(row);
        }
    }

    private void choose(int type) {
        // Picking the language already in use just closes the screen, with no restart.
        if (type == MultiLanguageUtil.getInstance().getLanguageType()) {
            finish();
            return;
        }
        MultiLanguageUtil.getInstance().updateLanguage(type);
        Intent restart = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (restart != null) {
            // CLEAR_TASK removes every open screen, so all of them are rebuilt in the new
            // language.
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restart);
        }
        // Finishes even when there is no launch intent; the language is saved either way.
        finish();
    }
}

/*
 * Logs in, opens the security screen from the settings tab and taps its rows by position to check
 * that the keep-password and automatic-login preferences are tied. Turning automatic login on also
 * keeps the password and checks that switch. Turning keeping off also ends automatic login and
 * unchecks its switch. Both preferences are set to false first, so the taps start from a known
 * state.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The security screen of the settings tab: keeping the password and logging in automatically. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingSafe2Test extends PortalCase {

    /**
     * Positions of the rows inside screens_rows; moving rows on the security screen breaks these.
     */
    private static final int KEEP_PASSWORD = 2;
    private static final int AUTO_LOGIN = 3;

    @Test
    public void automaticLoginKeepsThePasswordAndForgettingItEndsAutomaticLogin() {
        Activity home = SettingsTab.open(server, "alice", "alice123");
        Activity safe = SettingsTab.row(home, R.id.safe_lay);
        PreferenceHelper.SetKeepPassword(app, false);
        PreferenceHelper.SetAutomaticallyLogin(app, false);

        tap(safe, AUTO_LOGIN);
        assertTrue(PreferenceHelper.isAutomaticallyLogin(app));
        assertTrue(PreferenceHelper.isKeepPassword(app));
        assertTrue(switchOf(safe, KEEP_PASSWORD).isChecked());

        tap(safe, KEEP_PASSWORD);
        assertFalse(PreferenceHelper.isKeepPassword(app));
        assertFalse(PreferenceHelper.isAutomaticallyLogin(app));
        assertFalse(switchOf(safe, AUTO_LOGIN).isChecked());
    }

    /**
     * Both tap and switchOf go through this one lookup of the row list by position.
     */
    private static View row(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.screens_rows)).getChildAt(index);
    }

    /**
     * performClick returns true only when the row has a click listener, so a row that no longer
     * reacts fails here. idle lets posted work finish before the preferences are read.
     */
    private static void tap(Activity activity, int index) {
        assertTrue(row(activity, index).performClick());
        Host.idle();
    }

    private static SwitchCompat switchOf(Activity activity, int index) {
        return row(activity, index).findViewById(R.id.screens_row_switch);
    }
}

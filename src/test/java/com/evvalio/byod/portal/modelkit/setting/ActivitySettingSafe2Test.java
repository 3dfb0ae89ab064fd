package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.stubs.portalserver.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The security screen of the settings tab: keeping the password and logging in automatically. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingSafe2Test {

    private static final int KEEP_PASSWORD = 2;
    private static final int AUTO_LOGIN = 3;

    private PortalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        context = Host.device();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void automaticLoginKeepsThePasswordAndForgettingItEndsAutomaticLogin() {
        Activity home = SettingsTab.open(server, "alice", "alice123");
        Activity safe = SettingsTab.row(home, R.id.safe_lay);
        PreferenceHelper.SetKeepPassword(context, false);
        PreferenceHelper.SetAutomaticallyLogin(context, false);

        tap(safe, AUTO_LOGIN);
        assertTrue(PreferenceHelper.isAutomaticallyLogin(context));
        assertTrue(PreferenceHelper.isKeepPassword(context));
        assertTrue(switchOf(safe, KEEP_PASSWORD).isChecked());

        tap(safe, KEEP_PASSWORD);
        assertFalse(PreferenceHelper.isKeepPassword(context));
        assertFalse(PreferenceHelper.isAutomaticallyLogin(context));
        assertFalse(switchOf(safe, AUTO_LOGIN).isChecked());
    }

    private static View row(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.screens_rows)).getChildAt(index);
    }

    private static void tap(Activity activity, int index) {
        assertTrue(row(activity, index).performClick());
        Host.idle();
    }

    private static SwitchCompat switchOf(Activity activity, int index) {
        return row(activity, index).findViewById(R.id.screens_row_switch);
    }
}

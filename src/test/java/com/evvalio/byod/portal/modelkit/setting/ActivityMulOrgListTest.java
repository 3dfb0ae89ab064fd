/*
 * Starts two stub portals and builds a history of two organizations: alice logs in on the first
 * and out again, then bob logs in on the second. In the organization list, the tick is visible on
 * row 2 and hidden on row 1. Choosing row 1 and confirming the dialog starts login and sets the
 * saved domain back to the first server. The test manages its own servers instead of extending
 * PortalCase, and stops both after each test.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvalio.byod.portal.ActivityLogin;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.stubs.portalserver.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Choosing among the organizations (servers) the user has logged in to: the current one is ticked,
 * another one logs out and opens login on its server.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMulOrgListTest {

    private PortalServer first;
    private PortalServer second;

    @Before
    public void setUp() throws Exception {
        // Each call starts a separate stub portal with its own URL, so the two organizations
        // differ by server address.
        first = Host.startServer();
        second = Host.startServer();
        Host.device();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop(first, second);
    }

    @Test
    public void choosingAnotherOrganizationLogsOutAndOpensLoginOnItsServer() {
        // alice on the first server logs out; bob logs in on the second
        Activity home = SettingsTab.open(first, "alice", "alice123");
        Host.click(home, R.id.loginout_lay);
        Intent toLogin = Host.nextStarted(home, ActivityLogin.class);
        // the logout's answer keeps the organization left (as a user waits for it, before login opens)
        Host.waitUntil("the logout", () -> PortalEnv.getInstance().getRongImAppKey().isEmpty());
        Activity login = Host.open(toLogin);
        // Pointing login at the second server is what adds the second organization.
        Host.setServer(login, second.getUrl(), a -> { });
        home = Host.logIn(login, "bob", "bob123");
        Host.click(home, R.id.action_settings);

        // as the settings tab's organization row starts it
        Activity orgs = Host.open(new Intent(home, ActivityMulOrgList.class));
        RecyclerView list = orgs.findViewById(R.id.screens_recycler);
        // Three items in all; only rows 1 and 2 are checked below.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_mulorg).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_mulorg).getVisibility());

        // rl_mulorg is the row's clickable layout; the click shows a confirmation dialog, which
        // idling lets appear.
        list.getChildAt(1).findViewById(R.id.rl_mulorg).performClick();
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Host.nextStarted(home, ActivityLogin.class);
        // Choosing the first organization has set the saved domain back to its URL.
        assertEquals(first.getUrl(), PreferenceHelper.getDomain(orgs));
    }
}

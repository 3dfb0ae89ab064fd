package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a delegation from the delegation list: the portal keeps it and the list shows it. */
@RunWith(RobolectricTestRunner.class)
public class EntrustAddActivityTest extends PortalCase {

    private Activity list;
    private Intent addIntent;
    private Activity add;

    @Before
    public void setUp() throws Exception {
        Activity home = Host.home(server, "alice", "alice123");
        // as the settings page's delegation entry starts it
        list = Host.open(new Intent(home, EntrustListActivity.class));
        Host.click(list, R.id.add_lay);
        addIntent = Host.nextStarted(list, EntrustAddActivity.class);
        add = Host.open(addIntent);
    }

    /** Picks the delegate in the person picker, as the user does. */
    private void pick(String userId, String userName) {
        Host.click(add, R.id.owner_lay);
        Intent picker = Host.nextStarted(add, MulSelectActivity.class);
        ContactBean bean = new ContactBean();
        bean.setUserId(userId);
        bean.setUserName(userName);
        ArrayList<ContactBean> beans = new ArrayList<>();
        beans.add(bean);
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("beans", beans));
        Host.idle();
    }

    @Test
    public void newDelegationIsKeptAndListed() {
        Host.type(add, R.id.txtTitle, "Annual leave");
        pick("bob", "Bob Li");
        Host.click(add, R.id.commit_btn);
        Host.waitUntil("the portal's answer", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        Host.waitUntil("the list to show it", () -> Host.texts(list).contains("Bob Li"));
    }

    @Test
    public void delegationWithoutADelegateIsRefused() {
        Host.type(add, R.id.txtTitle, "Annual leave");
        Host.click(add, R.id.commit_btn);
        assertEquals(add.getString(R.string.screens_entrust_input), Host.toast());
        assertFalse(add.isFinishing());
    }
}

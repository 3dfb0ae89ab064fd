/*
 * setUp logs in, opens the delegation list, taps its add row and opens the add screen from the
 * intent it started. It keeps that intent so the add screen's result can later be returned to the
 * list. Tests fill the title, pick a delegate through the person picker's result, may set the end
 * day on the date wheels, and submit. The server keeps the delegation, ending on the day's last
 * second, and the list shows it. An early end or a missing delegate is refused with a toast. day
 * and pickDay are package-visible for the detail test.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Adding a delegation from the delegation list: the portal keeps it, with the end day picked on
 * the date wheels, and the list shows it.
 */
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
        // Kept so the add screen's result can be delivered to the list against the request that
        // started it.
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
        // The picker never runs; its answer is a one-element ContactBean list under the beans
        // extra.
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

        // The add screen's result code and intent go to the list by hand; the test then waits for
        // the new delegate's name to appear there.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        Host.waitUntil("the list to show it", () -> Host.texts(list).contains("Bob Li"));
    }

    @Test
    public void theEndDayPickedIsKept() throws Exception {
        Host.type(add, R.id.txtTitle, "Annual leave");
        pick("bob", "Bob Li");
        // The 20th of next month is always after today, whatever day the test runs.
        Calendar end = day(1, 20);
        pickDay(add, R.id.txtEndDate_lay, end);
        Host.click(add, R.id.commit_btn);
        Host.waitUntil("the portal's answer", add::isFinishing);

        JSONObject kept = Host.data(data).getJSONArray("delegates").getJSONObject(0);
        assertEquals("bob", kept.getString("delegateUserId"));
        // the last second of the picked day
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        // For a picked 20th, the expected end is the 20th at 23:59:59.000, since day already
        // cleared the milliseconds.
        assertEquals(end.getTimeInMillis(), kept.getLongValue("endTime"));
    }

    @Test
    public void anEndBeforeTheBeginIsRefused() {
        Host.type(add, R.id.txtTitle, "Annual leave");
        pick("bob", "Bob Li");
        // The 10th of last month is always in the past, so the end falls before the begin.
        pickDay(add, R.id.txtEndDate_lay, day(-1, 10));
        Host.click(add, R.id.commit_btn);
        assertEquals(add.getString(R.string.portal_entrust_update_fail), Host.toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void delegationWithoutADelegateIsRefused() {
        // No pick call here, so the submit lacks a delegate.
        Host.type(add, R.id.txtTitle, "Annual leave");
        Host.click(add, R.id.commit_btn);
        assertEquals(add.getString(R.string.screens_entrust_input), Host.toast());
        assertFalse(add.isFinishing());
    }

    /** That day of the month so many months from now, at midnight. */
    static Calendar day(int months, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, months);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), dayOfMonth, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Taps the date row, turns the year, month and day wheels to the day and taps OK. */
    static void pickDay(Activity screen, int row, Calendar day) {
        Host.click(screen, row);
        View content = screen.findViewById(android.R.id.content);
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(content, wheels);
        // The wheels are used in the order the tree walk finds them, taken as year, month and day.
        // Calendar months start at 0, so the month wheel gets month + 1; for example 0 becomes 1.
        wheels.get(0).setValue(day.get(Calendar.YEAR));
        wheels.get(1).setValue(day.get(Calendar.MONTH) + 1);
        wheels.get(2).setValue(day.get(Calendar.DAY_OF_MONTH));
        // The OK button is found by the platform's own ok string, not by an id.
        Host.find(content, screen.getString(android.R.string.ok)).performClick();
        Host.idle();
    }

    /**
     * Depth-first walk that collects every NumberPicker in view order and does not descend into a
     * picker's own children.
     */
    private static void wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}

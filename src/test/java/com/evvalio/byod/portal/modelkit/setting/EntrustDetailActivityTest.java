/*
 * change seeds the server with one running delegation, begun a day ago and ending in seven days.
 * The tests open the delegation list from the settings tab and the detail from its first card.
 * They check the list's dates. Picking another delegate on the detail screen must update the
 * server, the detail and the list behind it. A new end day set with EntrustAddActivityTest's wheel
 * helpers must move the stored end to that day's last second and keep the delegate. laidOut forces
 * RecyclerView layout before each child lookup.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The delegation list, and a delegation's detail from it: handing it to another delegate, moving its end. */
@RunWith(RobolectricTestRunner.class)
public class EntrustDetailActivityTest extends PortalCase {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86400000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final long begin = System.currentTimeMillis() - DAY;
    /**
     * Fixed when the test instance is created, so change and the date checks use the same two
     * values.
     */
    private final long end = System.currentTimeMillis() + 7 * DAY;

    /** alice's running delegation to bob. */
    @Override
    protected void change(JSONObject portal) {
        // In fastjson, passing true keeps the fields in insertion order.
        JSONObject d = new JSONObject(true);
        d.put("id", "dl1");
        d.put("applyUser", "alice");
        d.put("delegateUserId", "bob");
        d.put("delegateUserName", "Bob Li");
        d.put("delegateUserPosition", "Engineer");
        d.put("delegateUserDepartment", "Engineering");
        d.put("beginTime", begin);
        d.put("endTime", end);
        d.put("delegateReason", "Annual leave");
        portal.getJSONArray("delegates").add(d);
    }

    private Activity list;
    private RecyclerView records;

    /** The delegation list, as the settings tab's delegation entry starts it (the tab hides its row), showing bob's delegation. */
    private void openList() {
        list = SettingsTab.row(SettingsTab.open(server, "alice", "alice123"), R.id.entrust_lay);
        records = list.findViewById(R.id.recyclerview);
        // Waiting on both a laid-out child and the delegate's name covers the list loading from
        // the server after the screen opens.
        Host.waitUntil("bob's delegation", () -> laidOut(records).getChildCount() > 0 && Host.texts(list).contains("Bob Li"));
    }

    /** The detail of bob's delegation, from the list. */
    private Activity openDetail() {
        openList();
        // The card inside the first laid-out row is tapped; performClick must report a listener.
        assertTrue(laidOut(records).getChildAt(0).findViewById(R.id.entrust_card).performClick());
        Activity detail = Host.open(Host.nextStarted(list, EntrustDetailActivity.class));
        assertTrue(Host.texts(detail).toString(), Host.texts(detail).contains("Annual leave"));
        return detail;
    }

    @Test
    public void theListShowsTheDelegationsBeginAndEnd() {
        openList();
        // openList's wait already laid records out, so its first child exists here.
        View row = records.getChildAt(0);
        // Days are expected as yyyy-MM-dd in the default time zone, so begin and end each format
        // to their own calendar day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(new Date(begin)), ((TextView) row.findViewById(R.id.entrust_start_time)).getText().toString());
        assertEquals(day.format(new Date(end)), ((TextView) row.findViewById(R.id.entrust_end_time)).getText().toString());
    }

    @Test
    public void aRunningDelegationIsHandedToAnotherDelegate() throws Exception {
        Activity detail = openDetail();

        Host.click(detail, R.id.owner_lay);
        Intent picker = Host.nextStarted(detail, MulSelectActivity.class);
        ContactBean carol = new ContactBean();
        carol.setUserId("carol");
        carol.setUserName("Carol Zhao");
        ArrayList<ContactBean> beans = new ArrayList<>();
        beans.add(carol);
        // After the picker's answer, no commit tap follows: the detail screen must send the change
        // to the server by itself.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("beans", beans));

        Host.waitUntil("carol the delegate on the server", () -> "carol".equals(delegation("dl1").getString("delegateUserId")));
        // the screen names the delegate once the server's answer is in
        Host.waitUntil("carol on the screen", () -> Host.texts(detail).contains("Carol Zhao"));
        // the list behind hears of the change
        Host.waitUntil("the list to show carol", () -> laidOut(records).getChildCount() > 0 && Host.texts(list).contains("Carol Zhao"));
        // Handing over must leave the other fields as they were; the reason is checked as one of
        // them.
        assertEquals("Annual leave", delegation("dl1").getString("delegateReason"));
    }

    @Test
    public void aRunningDelegationEndsOnAnotherDay() {
        Activity detail = openDetail();
        Calendar end = EntrustAddActivityTest.day(1, 20);
        EntrustAddActivityTest.pickDay(detail, R.id.txtEndDate_lay, end);

        // The expected end is the picked day at 23:59:59 with zero milliseconds, for example the
        // 20th of next month at 23:59:59.000.
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        Host.waitUntil("the new end on the server", () -> delegation("dl1").getLongValue("endTime") == end.getTimeInMillis());
        assertEquals("bob", delegation("dl1").getString("delegateUserId"));
    }

    /**
     * Finds the delegation by id in the server's current data. A failure reading the data, or a
     * missing id, becomes an AssertionError.
     */
    private JSONObject delegation(String id) {
        try {
            for (Object d : Host.data(data).getJSONArray("delegates")) {
                if (id.equals(((JSONObject) d).getString("id"))) {
                    return (JSONObject) d;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no delegation " + id);
    }

    /**
     * Measures the list at exactly 480 by 1600 pixels and lays it out at the origin, so the
     * RecyclerView creates child views for its current data. Callers run it again before each
     * lookup so rows added since then appear.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }
}

/*
 * Checks TimeUtils.millis2day and UtilDate.getAliasDate against times built in the default time
 * zone.
 */
package com.evvalio.byod.portal.util;

import static org.junit.Assert.assertEquals;

import com.evvalio.byod.portal.R;

import java.sql.Timestamp;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The day under which the message list files a message, and the day a time is named by. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    /**
     * clear zeroes every field first, so seconds and milliseconds are 0 and the result is that
     * exact local minute; month takes Calendar's zero-based constants.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void messagesOfOneLocalDayShareItsNumberAndTheNextDayFollows() {
        long morning = TimeUtils.millis2day(at(2026, Calendar.MARCH, 3, 0, 1));
        long night = TimeUtils.millis2day(at(2026, Calendar.MARCH, 3, 23, 59));
        long nextMorning = TimeUtils.millis2day(at(2026, Calendar.MARCH, 4, 0, 1));
        // 00:01 and 23:59 on 3 March give the same day number, and 00:01 on 4 March gives that
        // number plus one.
        assertEquals(morning, night);
        assertEquals(morning + 1, nextMorning);
    }

    @Test
    public void lateLastNightIsYesterdayThisMorningThoughLessThanADayAgo() {
        Calendar lastMinuteOfYesterday = Calendar.getInstance();
        lastMinuteOfYesterday.set(Calendar.HOUR_OF_DAY, 0);
        lastMinuteOfYesterday.set(Calendar.MINUTE, 0);
        lastMinuteOfYesterday.set(Calendar.SECOND, 0);
        lastMinuteOfYesterday.set(Calendar.MILLISECOND, 0);
        // Today's midnight minus one minute is 23:59 yesterday, less than a day before now, yet it
        // must still be named by portal_time_zuotian.
        lastMinuteOfYesterday.add(Calendar.MINUTE, -1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.portal_time_zuotian),
                UtilDate.getAliasDate(new Timestamp(lastMinuteOfYesterday.getTimeInMillis())));
    }
}

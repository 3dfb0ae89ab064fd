/*
 * Date helpers that format timestamps and file modification times as strings, compare two
 * "yyyy-MM-dd" strings, and turn epoch milliseconds into a local day number. The local offset used
 * for day numbers is read once when the class loads and is shared by every call.
 */
package com.evvalio.byod.portal.util;

import android.text.TextUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils {
    /**
     * Zone offset plus the DST offset in force when the class loads. Later zone or DST changes are
     * not picked up.
     */
    private static int timezone;
    private static int millisInDay;

    static {
        Calendar calendar = GregorianCalendar.getInstance();
        timezone = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        millisInDay = 86400000;
    }

    /**
     * Day index since the epoch in local time. At UTC+8, 57600000 ms gives (28800000 + 57600000) /
     * 86400000 = 1. Negative sums truncate toward zero.
     */
    public static long millis2day(long date) {
        return ((timezone + date) / millisInDay);
    }

    public static String timeFormat(long timeStamp, String pattern) {
        // Formats with Locale.CHINA and the default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeStamp));
    }

    public static String formatPhotoDate(long timeStamp) {
        return timeFormat(timeStamp, "yyyy-MM-dd");
    }

    public static String formatPhotoDate(String photoPath) {
        File photo = new File(photoPath);
        // A missing file falls back to the epoch date string.
        return photo.exists() ? formatPhotoDate(photo.lastModified()) : "1970-01-01";
    }

    /**
     * Returns true when time2 is the same day as time1 or later. An empty argument or a parse
     * failure gives false. Parsing reads only the leading "yyyy-MM-dd" text, so trailing
     * characters are ignored.
     */
    public static boolean compareTime(String time1, String time2) {
        boolean result = false;
        java.util.Date date = null;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2)) {
            return false;
        }
        try {
            date = sd.parse(time1);
            java.util.Date mydate = sd.parse(time2);
            if (mydate.compareTo(date) >= 0) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}

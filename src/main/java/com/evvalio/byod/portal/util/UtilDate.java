/*
 * Converts between strings, java.util.Date, java.sql.Timestamp and Calendar values, moves dates to
 * week and month boundaries, and builds relative labels for list and chat displays. The string
 * parsers funnel into parse(String, String). The label builders getAliasDate, getNewChatTime and
 * getNewChatListTime read the current clock and fetch resource strings through the Android context
 * that AwsClient returns. Methods that take a Calendar change and return the caller's own
 * instance, while the Date overloads work on a fresh Calendar and leave their argument alone. Each
 * SimpleDateFormat is created per call in the default locale and time zone, so no formatter
 * instance is shared between threads.
 */
package com.evvalio.byod.portal.util;

import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.R;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class UtilDate {

	/**
	 * Chinese weekday labels indexed from Sunday at 0, so Calendar.DAY_OF_WEEK minus 1 selects the
	 * entry; only the chat time builders read it.
	 */
	static String dayNames[] = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * Empty text or an empty pattern returns null, but malformed text makes the method print the
	 * ParseException and rethrow it wrapped in a RuntimeException; a null argument throws on
	 * length().
	 */
	public static java.util.Date parse(String date, String pattern) {
		if (date.length() == 0 || pattern.length() == 0) {
			return null;
		}

		// Parsing is lenient by default, so a value such as month 13 rolls into the next year
		// instead of failing; only text that does not fit the pattern raises ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		java.util.Date dateObj = null;
		try {
			dateObj = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return dateObj;
	}

	/**
	 * Uses the date-only pattern, so the result is local midnight of that day; empty input yields
	 * null before any parsing.
	 */
	public static java.util.Date parse(String date) {
		if (date.length() == 0) {
			return null;
		}
		return parse(date, "yyyy-MM-dd");
	}

	/**
	 * Unlike parse(String), null or whitespace-only input returns null here, because isEmpty
	 * checks for null and trims first.
	 */
	public static java.util.Date parseDatetime(String date) {
		if (isEmpty(date)) {
			return null;
		}

		return parse(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * A null from empty input passes straight through, while parse errors still surface as
	 * RuntimeException from parse.
	 */
	public static java.sql.Timestamp parseTs(String date, String pattern) {
		java.util.Date dateObj = parse(date, pattern);

		if (dateObj == null) {
			return null;
		}

		return new java.sql.Timestamp(dateObj.getTime());
	}

	/**
	 * Same as parseTs with the fixed pattern yyyy-MM-dd, so the Timestamp sits at local midnight.
	 */
	public static java.sql.Timestamp parseTsFromDate(String date) {
		java.util.Date dateObj = parse(date, "yyyy-MM-dd");
		if (dateObj == null) {
			return null;
		}

		return new java.sql.Timestamp(dateObj.getTime());

	}

	/**
	 * 将日期转化为日期时间,格式为 yyyy-MM-dd HH:mm:ss
	 * 
	 * @param date
	 * @return
	 */
	public static java.sql.Timestamp parseTsFromDateTime(String date) {
		java.util.Date dateObj = parse(date, "yyyy-MM-dd HH:mm:ss");
		if (dateObj == null) {
			return null;
		}

		return new java.sql.Timestamp(dateObj.getTime());
	}

	/**
	 * Walks back to the Sunday on or before the date and keeps the time of day; a Wednesday moves
	 * 3 days back and a Sunday stays put.
	 */
	public static java.util.Date getFirstDayOfWeek(java.util.Date date) {
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);

		switch (gc.get(java.util.Calendar.DAY_OF_WEEK)) {
		case java.util.Calendar.SUNDAY:
			gc.add(java.util.Calendar.DATE, 0);
			break;

		case java.util.Calendar.MONDAY:
			gc.add(java.util.Calendar.DATE, -1);
			break;

		case java.util.Calendar.TUESDAY:
			gc.add(java.util.Calendar.DATE, -2);
			break;

		case java.util.Calendar.WEDNESDAY:
			gc.add(java.util.Calendar.DATE, -3);
			break;

		case java.util.Calendar.THURSDAY:
			gc.add(java.util.Calendar.DATE, -4);
			break;

		case java.util.Calendar.FRIDAY:
			gc.add(java.util.Calendar.DATE, -5);
			break;

		case java.util.Calendar.SATURDAY:
			gc.add(java.util.Calendar.DATE, -6);
			break;

		default:
		}
		return gc.getTime();
	}

	/**
	 * Mutates the caller's calendar: the switch first reaches the Saturday on or after it, then
	 * the last step goes back one day to Friday. A Saturday therefore gives the day before, and a
	 * Sunday gives the Friday five days later.
	 */
	public static java.util.Calendar getLastDayOfWeekMon2Fri(Calendar gc) {
		switch (gc.get(java.util.Calendar.DAY_OF_WEEK)) {
		case java.util.Calendar.SUNDAY:
			gc.add(java.util.Calendar.DATE, 6);
			break;
		case java.util.Calendar.MONDAY:
			gc.add(java.util.Calendar.DATE, 5);
			break;
		case java.util.Calendar.TUESDAY:
			gc.add(java.util.Calendar.DATE, 4);
			break;
		case java.util.Calendar.WEDNESDAY:
			gc.add(java.util.Calendar.DATE, 3);
			break;
		case java.util.Calendar.THURSDAY:
			gc.add(java.util.Calendar.DATE, 2);
			break;
		case java.util.Calendar.FRIDAY:
			gc.add(java.util.Calendar.DATE, 1);
			break;
		case java.util.Calendar.SATURDAY:
			gc.add(java.util.Calendar.DATE, 0);
			break;
		}
		gc.add(java.util.Calendar.DATE, -1);
		return gc;
	}

	/**
	 * Mutates the caller's calendar: the switch reaches the Sunday on or before it, and the final
	 * +1 lands on Monday. A Sunday yields the next day, and a Saturday yields the Monday five days
	 * earlier.
	 */
	public static java.util.Calendar getFirstDayOfWeekMon2Fri(Calendar gc) {
		switch (gc.get(java.util.Calendar.DAY_OF_WEEK)) {
		case java.util.Calendar.SUNDAY:
			gc.add(java.util.Calendar.DATE, 0);
			break;
		case java.util.Calendar.MONDAY:
			gc.add(java.util.Calendar.DATE, -1);
			break;
		case java.util.Calendar.TUESDAY:
			gc.add(java.util.Calendar.DATE, -2);
			break;
		case java.util.Calendar.WEDNESDAY:
			gc.add(java.util.Calendar.DATE, -3);
			break;
		case java.util.Calendar.THURSDAY:
			gc.add(java.util.Calendar.DATE, -4);
			break;
		case java.util.Calendar.FRIDAY:
			gc.add(java.util.Calendar.DATE, -5);
			break;
		case java.util.Calendar.SATURDAY:
			gc.add(java.util.Calendar.DATE, -6);
			break;
		}
		gc.add(java.util.Calendar.DATE, 1);
		return gc;
	}

	/**
	 * Only the day field changes, so the hour, minute and second of the input are kept.
	 */
	public static java.util.Date getFirstDayOfMonth(java.util.Date date) {
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);
		gc.set(java.util.Calendar.DAY_OF_MONTH, 1);
		return gc.getTime();
	}

	/**
	 * Sets a fixed last day per zero-based month (0 is January) and treats February as 28 first.
	 * These sets leave the month field unchanged, so the check below can still see February.
	 */
	public static java.util.Date getLastDayOfMonth(java.util.Date date) {
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);
		switch (gc.get(java.util.Calendar.MONTH)) {
		case 0:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 31);
			break;

		case 1:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 28);
			break;

		case 2:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 31);
			break;

		case 3:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 30);
			break;

		case 4:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 31);
			break;

		case 5:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 30);
			break;

		case 6:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 31);
			break;

		case 7:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 31);
			break;

		case 8:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 30);
			break;

		case 9:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 31);
			break;

		case 10:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 30);
			break;

		case 11:
			gc.set(java.util.Calendar.DAY_OF_MONTH, 31);
			break;

		default:
			break;
		}

		// A February in a year divisible by 4 but not by 100 is bumped to 29; February of 1900
		// stays at 28.
		if (gc.get(java.util.Calendar.MONTH) == 1 && isLeapYear(gc.get(java.util.Calendar.YEAR))) { // 判断2月份是否是闰年
			gc.set(java.util.Calendar.DAY_OF_MONTH, 29);
		}

		return gc.getTime();
	}

	/**
	 * Divisible by 400 is leap; otherwise a year is leap when divisible by 4 but not by 100. So
	 * 2000 gives true, 1900 false, 2024 true and 2023 false.
	 */
	public static boolean isLeapYear(int fullYear) {
		boolean flag = false;
		if ((fullYear % 400) == 0)
			flag = true;
		else if ((fullYear % 4) == 0) {
			if ((fullYear % 100) == 0)
				flag = false;
			else
				flag = true;
		}
		return flag;
	}

	/**
	 * Changes the caller's calendar in place. Adding the month first lets Calendar clamp an
	 * end-of-month day, so the 31st moving into a 30-day month lands on the 30th, before the day
	 * is reset to 1.
	 */
	public static Calendar getFirstDayOfNextMonth(Calendar gc) {
		gc.setTime(getNextMonth(gc.getTime()));
		gc.setTime(getFirstDayOfMonth(gc.getTime()));
		return gc;
	}

	/**
	 * Same steps as the Calendar overload but on a private calendar, so the argument is untouched
	 * and the time of day is kept.
	 */
	public static Date getFirstDayOfNextMonth(Date date) {
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);
		gc.setTime(getNextMonth(gc.getTime()));
		gc.setTime(getFirstDayOfMonth(gc.getTime()));
		return gc.getTime();
	}

	/**
	 * Advances the caller's calendar by seven days, then back to that week's Sunday, keeping the
	 * time of day; a Tuesday lands on the Sunday five days later.
	 */
	public static synchronized Calendar getFirstDayOfNextWeek(Calendar gc) {
		gc.setTime(getNextWeek(gc.getTime()));
		gc.setTime(getFirstDayOfWeek(gc.getTime()));
		return gc;
	}

	public static Date getFirstDayOfNextWeek(Date date) {
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);
		gc.setTime(getNextWeek(gc.getTime()));
		gc.setTime(getFirstDayOfWeek(gc.getTime()));
		return gc.getTime();
	}

	/**
	 * The Calendar overloads of getNextDay, getNextMonth and getNextWeek return the same object
	 * they receive, so anyone holding that calendar sees the change.
	 */
	public static Calendar getNextDay(Calendar gc) {
		gc.add(java.util.Calendar.DATE, 1);
		return gc;
	}

	public static synchronized Date getNextDay(Date date) {
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);
		gc.add(java.util.Calendar.DATE, 1);
		return gc.getTime();
	}

	public static Calendar getNextMonth(Calendar gc) {
		gc.add(java.util.Calendar.MONTH, 1);
		return gc;
	}

	/**
	 * Moves forward to the Saturday on or after the date, closing the Sunday-to-Saturday week that
	 * getFirstDayOfWeek opens.
	 */
	public static Date getLastDayOfWeek(java.util.Date date) {
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);

		switch (gc.get(java.util.Calendar.DAY_OF_WEEK)) {
		case java.util.Calendar.SUNDAY:
			gc.add(java.util.Calendar.DATE, 6);
			break;

		case java.util.Calendar.MONDAY:
			gc.add(java.util.Calendar.DATE, 5);
			break;

		case java.util.Calendar.TUESDAY:
			gc.add(java.util.Calendar.DATE, 4);
			break;

		case java.util.Calendar.WEDNESDAY:
			gc.add(java.util.Calendar.DATE, 3);
			break;

		case java.util.Calendar.THURSDAY:
			gc.add(java.util.Calendar.DATE, 2);
			break;

		case java.util.Calendar.FRIDAY:
			gc.add(java.util.Calendar.DATE, 1);
			break;

		case java.util.Calendar.SATURDAY:
			gc.add(java.util.Calendar.DATE, 0);
			break;

		default:
		}
		return gc.getTime();
	}

	/**
	 * Calendar.add clamps the day when the next month is shorter, so the 31st can come back as the
	 * 30th or as the last day of February.
	 */
	public static Date getNextMonth(Date date) {
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);
		gc.add(java.util.Calendar.MONTH, 1);
		return gc.getTime();
	}

	public static Calendar getNextWeek(Calendar gc) {
		gc.add(java.util.Calendar.DATE, 7);
		return gc;
	}

	public static Date getNextWeek(Date date) {
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(date);
		gc.add(java.util.Calendar.DATE, 7);
		return gc.getTime();
	}

	/**
	 * 只计算周一到周五
	 */
	public static Calendar getNextWeekDay(Calendar gc) {
		// Friday +3 and Saturday +2 both reach Monday, while any other day, Sunday included, moves
		// one day forward; the argument itself is changed.
		switch (gc.get(java.util.Calendar.DAY_OF_WEEK)) {
		case java.util.Calendar.FRIDAY:
			gc.add(java.util.Calendar.DATE, 3);
			break;
		case java.util.Calendar.SATURDAY:
			gc.add(java.util.Calendar.DATE, 2);
			break;
		default:
			gc.add(java.util.Calendar.DATE, 1);
			break;
		}
		return gc;
	}

	/**
	 * Any exception from parsing is caught and printed and 0 is returned, the same value as the
	 * epoch instant.
	 */
	public static long getTimes(String start, String pattern) {
		DateFormat formatter = new SimpleDateFormat(pattern);
		long ms = 0;
		try {
			ms = formatter.parse(start).getTime();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return ms;
	}

	/**
	 * Uses the date-only pattern, so the milliseconds are those of local midnight.
	 */
	public static long getTimes(String start) {
		return getTimes(start, "yyyy-MM-dd");
	}

	/**
	 * 格式为"yyyy"的日期
	 */
	public static String yearFormat(java.util.Date date) {
		// Null gives an empty string instead of throwing; most formatters below follow the same
		// rule.
		if (date == null) {
			return "";
		}

		return new SimpleDateFormat("yyyy").format(date);
	}

	/**
	 * 格式为"yyyy"的日期
	 */
	public static String yearFormat(java.sql.Timestamp ts) {
		if (ts == null) {
			return "";
		}

		return new SimpleDateFormat("yyyy").format(new java.util.Date(ts
				.getTime()));
	}

	/**
	 * 格式为"MM"的日期
	 */
	public static String monthFormat(java.util.Date date) {
		if (date == null) {
			return "";
		}

		return new SimpleDateFormat("MM").format(date);
	}

	/**
	 * 格式为"MM"的日期
	 */
	public static String monthFormat(java.sql.Timestamp ts) {

		if (ts == null) {
			return "";
		}

		return new SimpleDateFormat("MM").format(new java.util.Date(ts
				.getTime()));
	}

	/**
	 * 格式为"dd"的日期
	 */
	public static String dayFormat(java.util.Date date) {
		if (date == null) {
			return "";
		}

		return new SimpleDateFormat("dd").format(date);
	}

	/**
	 * 格式为"dd"的日期
	 */
	public static String dayFormat(java.sql.Timestamp ts) {

		if (ts == null) {
			return "";
		}

		return new SimpleDateFormat("dd").format(new java.util.Date(ts
				.getTime()));
	}

	/**
	 * 日期时间,格式为"yyyy-MM-dd HH:mm:ss"
	 */
	public static String datetimeFormat(java.util.Date date) {
		// This goes through isEmpty(Object), so besides the null check the date's toString is
		// tested for blankness.
		if (isEmpty(date)) {
			return "";
		}

		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 时间,自定义格式
	 */
	public static String datetimeFormat(java.util.Date date, String s) {
		if (date == null) {
			return "";
		}

		return new SimpleDateFormat(s).format(date);
	}

	/**
	 * 24小时制日期时间,格式为"yyyy-MM-dd HH:mm:ss"
	 */
	public static String datetimeFormat24(java.util.Date date) {
		// There is no null guard here, so callers must pass a non-null date.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 12小时制日期时间,格式为"yyyy-MM-dd hh:mm:ss a"
	 */
	public static String datetimeFormat2(java.util.Date date) {
		// hh is the 1–12 clock hour and a appends the locale's AM/PM marker, so two times twelve
		// hours apart differ only in that marker.
		return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").format(date);
	}

	/**
	 * 日期时间,格式为"yyyy-MM-dd HH:mm:ss"
	 */
	public static String datetimeFormat(java.sql.Timestamp ts) {
		if (ts == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(ts.getTime()));
	}

	/**
	 * 24小时制日期时间,格式为"yyyy-MM-dd HH:mm:ss"
	 */
	public static String datetimeFormat24(java.sql.Timestamp ts) {
		if (ts == null) {
			return "";
		}

		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(ts.getTime()));
	}

	/**
	 * 日期时间,格式为"yyyy-MM-dd HH:mm:ss"
	 */
	public static String datetimeFormat2(java.sql.Timestamp ts) {
		if (ts == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(ts.getTime()));
	}

	/**
	 * 日期格式为"yyyy-MM-dd"的日期
	 */
	public static String dateFormat(java.util.Date date) {
		if (date == null) {
			return "";
		}

		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 日期格式为"yyyy-MM-dd HH:mm:ss"的日期
	 */
	public static String dateFormat1(java.util.Date date) {
		if (date == null) {
			return "";
		}

		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 时间格式为"HH:mm:ss"
	 */
	public static String timeFormat(java.util.Date date) {

		// Delegates with HH:mm:ss, so a null date still yields an empty string through the
		// two-argument form.
		return timeFormat(date, "HH:mm:ss");
	}

	/**
	 * 时间,自定义格式
	 */
	public static String timeFormat(java.util.Date date, String f) {
		if (date == null) {
			return "";
		}

		// The pattern f comes from the caller; Timestamp arguments also land here because
		// Timestamp extends Date.
		return new SimpleDateFormat(f).format(date);
	}

	/**
	 * 日期格式为"yyyy-MM-dd"的日期
	 */
	public static String dateFormat(java.sql.Timestamp ts) {
		if (ts == null) {
			return "";
		}

		return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(ts
				.getTime()));
	}

	/**
	 * 日期格式为"MM-dd"的日期
	 */
	public static String monthDayFormat(java.sql.Timestamp ts) {
		if (ts == null) {
			return "";
		}

		return new SimpleDateFormat("MM-dd").format(new java.util.Date(ts
				.getTime()));
	}

	/**
	 * Reads today's year, month and day and passes them to the three-argument form, turning the
	 * zero-based Calendar month into 1–12 on the way.
	 */
	public static int getDayOfWeek() {
		Calendar c = GregorianCalendar.getInstance();
		return getDayOfWeek(c.get(java.util.Calendar.YEAR),
				c.get(java.util.Calendar.MONTH) + 1,
				c.get(java.util.Calendar.DAY_OF_MONTH));
	}

	/**
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return 1为星期日，类推7为星期六
	 */
	public static int getDayOfWeek(int year, int month, int day) {
		// month is 1-based and converted with month - 1. Unset fields such as the time of day keep
		// the current clock values, and days out of range roll over leniently: day 32 of month 1
		// counts as day 1 of month 2.
		Calendar c = GregorianCalendar.getInstance();
		c.set(year, month - 1, day);
		return c.get(java.util.Calendar.DAY_OF_WEEK);
	}

	public static String getDayOfWeekSymbols() {
		// getWeekdays is indexed by the Calendar constants 1 (Sunday) to 7 (Saturday), so the
		// value from getDayOfWeek picks the weekday name directly.
		return new DateFormatSymbols(Locale.CHINA).getWeekdays()[UtilDate
				.getDayOfWeek()];
	}

	public static String getDayOfWeekSymbols(int year, int month, int day) {
		return new DateFormatSymbols(Locale.CHINA).getWeekdays()[UtilDate
				.getDayOfWeek(year, month, day)];
	}

	public static int getMaxDayOfMonth() {
		Calendar c = GregorianCalendar.getInstance();
		return getMaxDayOfMonth(c.get(java.util.Calendar.YEAR),
				c.get(java.util.Calendar.MONTH) + 1);
	}

	/**
	 * Tries 31, 30, 29 and 28 in turn; a lenient calendar rolls an invalid day into the next
	 * month, so the first day that keeps the same month is the month's length. For month 2 of
	 * 2023, days 31, 30 and 29 roll into March and 28 stays, giving 28.
	 */
	public static int getMaxDayOfMonth(int year, int month) {
		month = month - 1;
		Calendar c = GregorianCalendar.getInstance();
		Calendar s = GregorianCalendar.getInstance();
		for (int i = 31; i > 27; i--) {
			c.set(year, month, i);
			s.set(year, month, 1);
			if (c.get(java.util.Calendar.MONTH) == s
					.get(java.util.Calendar.MONTH))
				return i;
		}
		return 0;
	}

	public static int getWeekOfYear() {
		GregorianCalendar g = new GregorianCalendar();
		return getWeekOfYear(g.get(java.util.Calendar.YEAR),
				g.get(java.util.Calendar.MONTH) + 1,
				g.get(java.util.Calendar.DAY_OF_MONTH));
	}

	/**
	 * WEEK_OF_YEAR follows the default locale's first day of week and minimal days in the first
	 * week, so the same date can get different numbers under different locales.
	 */
	public static int getWeekOfYear(int year, int month, int day) {
		Calendar c = GregorianCalendar.getInstance();
		c.set(year, month - 1, day);
		return c.get(java.util.Calendar.WEEK_OF_YEAR);
	}

	/**
	 * Months 1–3, 4–6 and 7–9 map to quarters 1–3; every other value returns 4, including 10–12
	 * but also 0, negatives and 13.
	 */
	public static int getQuarterOfYear(int m) {
		if (m > 0 && m < 4)
			return 1;
		else if (m > 3 && m < 7)
			return 2;
		else if (m > 6 && m < 10)
			return 3;
		else
			return 4;
	}

	public static int getQuarterOfYear() {
		return getQuarterOfYear(getMonth(new Date()));
	}

	/**
	 * These getters each build a fresh calendar in the default time zone. getMonth adds 1 so
	 * January is 1, and getHour and getHourOfDay both read HOUR_OF_DAY in the range 0–23.
	 */
	public static int getYear(java.util.Date date) {
		java.util.Calendar cal = java.util.GregorianCalendar.getInstance();
		cal.setTime(date);
		return cal.get(java.util.Calendar.YEAR);
	}

	public static int getHour(java.util.Date date) {
		java.util.Calendar cal = java.util.GregorianCalendar.getInstance();
		cal.setTime(date);
		return cal.get(java.util.Calendar.HOUR_OF_DAY);
	}

	public static int getMonth(java.util.Date date) {
		java.util.Calendar cal = java.util.GregorianCalendar.getInstance();
		cal.setTime(date);
		return cal.get(java.util.Calendar.MONTH) + 1;
	}

	public static int getDay(java.util.Date date) {
		java.util.Calendar cal = java.util.GregorianCalendar.getInstance();
		cal.setTime(date);
		return cal.get(java.util.Calendar.DAY_OF_MONTH);
	}

	public static int getHourOfDay(java.util.Date date) {
		java.util.Calendar cal = java.util.GregorianCalendar.getInstance();
		cal.setTime(date);
		return cal.get(java.util.Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(java.util.Date date) {
		java.util.Calendar cal = java.util.GregorianCalendar.getInstance();
		cal.setTime(date);
		return cal.get(java.util.Calendar.MINUTE);
	}

	/**
	 * 计算等效的时间 当天返回“X天,X月X日 XX:XX”，去年返回“X年”，
	 * 
	 * @param dbTime
	 * @return
	 */
	public static String getAliasDatetime(Timestamp dbTime) {
		// H:mm drops the leading zero, so a time of 9:05 appends "9:05" after the day label from
		// getAliasDate.
		Date d = new Date(dbTime.getTime());
		SimpleDateFormat format = new SimpleDateFormat("H:mm");
		String hourms = format.format(d);
		String alias = getAliasDate(dbTime);
		// getAliasDate already gives HH:mm for other times on the same day; no second clock.
		if (alias.equals(new SimpleDateFormat("HH:mm").format(d))) {
			return alias;
		}
		return alias + hourms;
	}

	/**
	 * 
	 * @param date
	 *            格式:"yyyy-MM-dd HH:mm"
	 * @return
	 */
	public static String getAliasDatetime(String date) {
		// Any parse exception returns the input string unchanged instead of a label.
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		Timestamp ts = null;
		try {
			ts = new Timestamp(datetimeFormat.parse(date).getTime());
		} catch (Exception e) {
			return date;
		}
		return getAliasDatetime(ts);
	}

	public static String getCustomDatetime(Date date) {
		String datetime = "";
		Timestamp ts = null;
		try {
			// A null date makes getTime throw, and the catch turns that into an empty string.
			ts = new Timestamp(date.getTime());
		} catch (Exception e) {
			return datetime;
		}
		datetime = getCustomDate(ts);
		return datetime;
	}

	/**
	 * Returns HH:mm when the timestamp falls on today's local date and yyyy-MM-dd otherwise; the
	 * same-day test compares formatted strings through isToday.
	 */
	public static String getCustomDate(Timestamp dbTime) {
		long time = dbTime.getTime();
		long now = System.currentTimeMillis();
		double diffHours = (time - now) * 1.0 / (1000 * 60 * 60);
		long diffDay = (time - now) / (1000 * 3600 * 24);
		Date d = new Date(dbTime.getTime());
		String alias = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateformat = format.format(d);
		if (isToday(dateformat)) {

			alias = timeFormat(new Timestamp(d.getTime()), "HH:mm");

			return alias;
		}
		return dateformat;
	}

	public static boolean isToday(String date) {
		// Compares the given string with today's yyyy-MM-dd text, so any other format, or a null
		// or empty string, gives false.
		if (!TextUtils.isEmpty(date)) {
			Date d1 = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String dateformat1 = format.format(d1);
			if (dateformat1.equals(date)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 计算等效的日期 当天返回“X天”，去年返回“X年”，
	 * 
	 * @param dbTime
	 * @return
	 */
	public static String getAliasDate(Timestamp dbTime) {
		long time = dbTime.getTime();
		long now = System.currentTimeMillis();
		// diffHours keeps its sign and fraction and is used only for the one-hour window on the
		// same day.
		double diffHours = (time - now) * 1.0 / (1000 * 60 * 60);
		// The day difference counts local calendar days, so late yesterday evening gives -1 even
		// when it is less than 24 hours ago.
		long diffDay = TimeUtils.millis2day(time) - TimeUtils.millis2day(now);
		// Yesterday, the day before and tomorrow (diffDay -1, -2 and 1) each map to their own
		// resource string; every other distance falls through to the year comparison below.
		Date d = new Date(dbTime.getTime());
		String alias = "";
		// 计算相对时间
		if (diffDay == 0) {
			// Within one hour either side of now gets the "just now" label; other same-day times
			// show HH:mm.
			if (Math.abs(diffHours) <= 1) {
				alias = AwsClient.getInstance().getmContext()
						.getString(R.string.portal_time_ganggang);
			} else {
				alias = timeFormat(new Timestamp(d.getTime()), "HH:mm");
			}
		} else if (diffDay == -1) {
			alias = AwsClient.getInstance().getmContext()
					.getString(R.string.portal_time_zuotian);
		} else if (diffDay == -2) {
			alias = AwsClient.getInstance().getmContext()
					.getString(R.string.portal_time_qiantian);
		} else if (diffDay == 1) {
			alias = AwsClient.getInstance().getmContext()
					.getString(R.string.portal_time_mingtian);
		} else {
			// Farther dates compare calendar year numbers taken from yearFormat, then append M月d日.
			// A timestamp three days back in the current year gives just the month and day. One
			// five years back gives that year number, the portal_time_year string and the month
			// and day.
			int nowYear = Integer.parseInt(UtilDate
					.yearFormat(new java.util.Date()));
			int year = Integer.parseInt(UtilDate.yearFormat(d));
			int diffYear = year - nowYear;

			SimpleDateFormat format = new SimpleDateFormat("M月d日");
			String monthandday = format.format(d);

			if (diffYear == 0) {
				alias = "";
			} else {
				if (diffYear == -1) {
					alias = AwsClient.getInstance().getmContext()
							.getString(R.string.portal_time_qunian);
				} else if (diffYear == -2) {
					alias = AwsClient.getInstance().getmContext()
							.getString(R.string.portal_time_qiannian);
				} else if (diffYear == 1) {
					alias = AwsClient.getInstance().getmContext()
							.getString(R.string.portal_time_mignnian);
				} else {
					alias = year
							+ AwsClient.getInstance().getmContext()
									.getString(R.string.portal_time_year);
				}
			}
			// 计算等效时间
			alias = alias + monthandday;
		}
		return alias;
	}

	/**
	 * 
	 * @param date
	 *            格式: yyyy-MM-dd
	 * @return
	 */
	public static String getAliasDate(String date) {
		// The string is read as local midnight, so the same-day branch of getAliasDate measures
		// its one-hour window from 00:00.
		SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd");
		Timestamp ts = null;
		try {
			ts = new Timestamp(datetimeFormat.parse(date).getTime());
		} catch (Exception e) {
			return date;
		}
		return getAliasDate(ts);
	}

	/**
	 * 以参数Calendar.MONDAY，Calendar.SUNDAY....指定本周的星期几，
	 * 返回该日再加一天的日历
	 */
	public static Calendar getCalendarByDayOfCurrentWeek(int dayOfWeek) {
		// set(DAY_OF_WEEK) picks that weekday within the calendar's current week, whose start
		// depends on the locale's first day of week; the time of day stays at the current clock.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		cal.add(Calendar.DAY_OF_WEEK, 1);
		return cal;
	}

	/**
	 * 获取本月几号的日历
	 */
	public static Calendar getCalendarByDayOfCurrentMonth(int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		// The calendar is lenient, so a day beyond the month's length rolls into the next month:
		// 31 in a 30-day month gives day 1 of the following month.
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return cal;
	}

	/**
	 * 获取当前季度的月份，根据参数，获取任意季度几月的日历
	 */
	public static Calendar getCalendarByCurrentQuarter(int month, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		// Integer division turns the 1-based current month into a zero-based month index, and
		// month then adds a 1-based offset. With current month 5, (5/3)*3 is 3, and month 1 gives
		// index 3, the fourth month.
		int currentMonth = (cal.get(Calendar.MONTH) + 1);
		int firstMonthOfThisQuarter = (int) (currentMonth / 3 + 1 - 1) * 3;
		firstMonthOfThisQuarter += month - 1;
		cal.set(Calendar.MONTH, firstMonthOfThisQuarter);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return cal;
	}

	/**
	 * 获取本年几月几号的日历
	 */
	public static Calendar getCalendarByCurrentYear(int month, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		// month is 1-based here, and a day past the month's end rolls over leniently as in
		// getCalendarByDayOfCurrentMonth.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return cal;
	}

	public static Calendar getCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis()));
		return cal;
	}

	/**
	 * 
	 * @param dateStr
	 *            格式:yyyy-MM-dd 或者 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static Calendar getCalendar(String dateStr) {
		SimpleDateFormat sdf = null;
		Calendar cal = null;
		// A colon anywhere selects the date-time pattern, otherwise only a date is parsed. Blank
		// input returns null, and a parse failure prints the trace and returns null instead of
		// throwing.
		if (null == dateStr || dateStr.trim().length() == 0) {
			return null;
		} else if (dateStr.indexOf(":") > -1) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}
		try {
			cal = Calendar.getInstance();
			cal.setTime(sdf.parse(dateStr));
		} catch (Exception e) {
			e.printStackTrace();
			cal = null;
		}
		return cal;

	}

	/**
	 * Null or whitespace-only text counts as empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * A non-null object is judged by its toString, so an object whose text is blank also counts as
	 * empty.
	 */
	public static boolean isEmpty(Object s) {
		return s == null ? true : isEmpty(s.toString());
	}

	// 通告 时间计算
	public static String getNewChatTime(long timesamp) {
		// Builds a chat time label. Depending on calendar distance it shows a daypart word plus
		// the time, the yesterday word plus daypart and time, a weekday name for earlier days of
		// the same week, or month and day with or without the year.
		String result = "";
		Calendar todayCalendar = Calendar.getInstance();
		Calendar otherCalendar = Calendar.getInstance();
		otherCalendar.setTimeInMillis(timesamp);

		String timeFormat = "M月d日";
		String yearTimeFormat = "yyyy年M月d日";
		String am_pm = "";
		// Hours 0–5, 6–11, 12, 13–17 and 18–23 each get their own daypart string; the label is
		// needed because getHourAndMin prints a 12-hour clock with no AM/PM marker.
		int hour = otherCalendar.get(Calendar.HOUR_OF_DAY);

		// 判断时间段
		if (hour >= 0 && hour < 6) {
			am_pm = AwsClient.getInstance().getmContext().getString(R.string.portal_time_lingchen);
		} else if (hour >= 6 && hour < 12) {
			am_pm = AwsClient.getInstance().getmContext().getString(R.string.portal_time_zaoshang);
		} else if (hour == 12) {
			am_pm = AwsClient.getInstance().getmContext().getString(R.string.portal_time_zhongwu);
		} else if (hour > 12 && hour < 18) {
			am_pm = AwsClient.getInstance().getmContext().getString(R.string.portal_time_xiawu);
		} else if (hour >= 18) {
			am_pm = AwsClient.getInstance().getmContext().getString(R.string.portal_time_wanshang);
		}

		// The daypart word is spliced into the SimpleDateFormat pattern ahead of HH:mm, so dates
		// farther away show a 24-hour time after the label.
		timeFormat = timeFormat + " " + am_pm + "HH:mm";
		yearTimeFormat = yearTimeFormat + " " + am_pm + "HH:mm";

		boolean yearTemp = todayCalendar.get(Calendar.YEAR) == otherCalendar
				.get(Calendar.YEAR);
		if (yearTemp) {
			int todayMonth = todayCalendar.get(Calendar.MONTH);
			int otherMonth = otherCalendar.get(Calendar.MONTH);
			if (todayMonth == otherMonth)// 表示是同一个月
			{
				// temp counts calendar days back within the same month, so a negative value (a
				// later day this month) reaches the default branch and gets the month-day format.
				int temp = todayCalendar.get(Calendar.DATE)
						- otherCalendar.get(Calendar.DATE);
				switch (temp) {
				case 0:
					result = am_pm + getHourAndMin(timesamp);
					break;
				case 1:
					String aStr = AwsClient.getInstance().getmContext().getString(R.string.portal_time_zuotian1);
					result = aStr + am_pm + getHourAndMin(timesamp);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				// Days two to six back show a weekday name only when both days share a
				// WEEK_OF_YEAR, and a Sunday uses the month-day format instead. If today is the
				// 10th and the message is from 15:30 on the 7th in the same week, temp is 3 and
				// the result is the weekday label plus "03:30".
				if(otherCalendar.get(Calendar.WEEK_OF_YEAR)==todayCalendar.get(Calendar.WEEK_OF_YEAR))
					{
					if(otherCalendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
					{
						result = getTime(timesamp, timeFormat);
					}else
					{
						// Subtracting 1 turns the Calendar constant (Sunday = 1) into the array
						// index, so Monday reads dayNames[1].
						int dayofweek = otherCalendar.get(Calendar.DAY_OF_WEEK) - 1;
						result = dayNames[dayofweek]+getHourAndMin(timesamp);
					}
				} else {
					result = getTime(timesamp, timeFormat);
				}
					break ;
				default:
					result = getTime(timesamp, timeFormat);
				}
			} else {
				result = getTime(timesamp, timeFormat);
			}
		} else {
			// A different year uses the full yyyy年M月d日 pattern, still followed by the daypart and
			// time.
			result = getYearTime(timesamp, yearTimeFormat);
		}

		return result;
	}
	
	public static String getNewChatListTime (long timesamp)
	{
		// Same branch layout as getNewChatTime, but only today's entry keeps a clock time.
		// Yesterday shows just the portal_time_zuotian string, nearby days of the same week just
		// the weekday name, and other days just the month and day, with the year added for other
		// years.
		String result = "" ;
		Calendar todayCalendar = Calendar.getInstance();
		Calendar otherCalendar = Calendar.getInstance();
		otherCalendar.setTimeInMillis(timesamp);
		
		String am_pm = "";
		int hour = otherCalendar.get(Calendar.HOUR_OF_DAY);
		// 判断时间段
		if (hour >= 0 && hour < 6) {
			am_pm = AwsClient.getInstance().getmContext().getString(R.string.portal_time_lingchen);
		} else if (hour >= 6 && hour < 12) {
			am_pm = AwsClient.getInstance().getmContext().getString(R.string.portal_time_zaoshang);
		} else if (hour == 12) {
			am_pm = AwsClient.getInstance().getmContext().getString(R.string.portal_time_zhongwu);
		} else if (hour > 12 && hour < 18) {
			am_pm = AwsClient.getInstance().getmContext().getString(R.string.portal_time_xiawu);
		} else if (hour >= 18) {
			am_pm = AwsClient.getInstance().getmContext().getString(R.string.portal_time_wanshang);
		}
		
		boolean yearTemp = todayCalendar.get(Calendar.YEAR) == otherCalendar
				.get(Calendar.YEAR);
		if (yearTemp) {
			int todayMonth = todayCalendar.get(Calendar.MONTH);
			int otherMonth = otherCalendar.get(Calendar.MONTH);
			if (todayMonth == otherMonth)// 表示是同一个月
			{
				int temp = todayCalendar.get(Calendar.DATE)
						- otherCalendar.get(Calendar.DATE);
				switch (temp) {
				case 0:
					result = am_pm + getHourAndMin(timesamp);
					break;
				case 1:
					String aStr = AwsClient.getInstance().getmContext().getString(R.string.portal_time_zuotian);
					result = aStr ;
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					if(otherCalendar.get(Calendar.WEEK_OF_YEAR)==todayCalendar.get(Calendar.WEEK_OF_YEAR))
					{
						if(otherCalendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
						{
							result = getTime(timesamp, "M月d日");
						}else
						{
							int dayofweek = otherCalendar.get(Calendar.DAY_OF_WEEK) - 1;
							result = dayNames[dayofweek];
						}
						
					}
					else
					{
						result = getTime(timesamp, "M月d日");
						
					}
					break ;
				default:
					result = getTime(timesamp, "M月d日");
				}
			} else {
				result = getTime(timesamp, "M月d日");
			}
		} else {
			result = getYearTime(timesamp, "yyyy年M月d日");
		}
		return result ;
	}

	public static String getHourAndMin(long time) {
		// hh is the 12-hour clock (01–12) with no marker, so callers put a daypart string in front
		// to tell morning from evening.
		SimpleDateFormat format = new SimpleDateFormat("hh:mm");
		return format.format(new Date(time));
	}

	public static String getTimeStr(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(time));
	}

	/**
	 * Formats exactly like getYearTime; the pattern decides whether the year appears.
	 */
	public static String getTime(long time, String format) {
		SimpleDateFormat formats = new SimpleDateFormat(format);
		return formats.format(new Date(time));
	}
	
	public static String getYearTime(long time, String format) {
		SimpleDateFormat formats = new SimpleDateFormat(format);
		return formats.format(new Date(time));
	}
	
	

	public static void main(String[] args) {
		String asd = "Meta|BBA|";
		System.out.println(asd.replaceAll("A|","C|"));
	}
}

/*
 * Static helpers for an Android portal app that turn durations, byte sizes and timestamps into
 * display strings, check input text, complete relative image and page URLs against the portal
 * domain, pull mention and topic tokens out of text and colour them in SpannableStrings, compare
 * dotted version strings, and derive cache keys from URLs. Many methods reach the application
 * Context through AwsClient.getInstance().getmContext() and the domain through PortalEnv, so both
 * singletons must be ready before the date, URL and version helpers run. toSpannableString builds
 * on getAtUser and getTopic, which share getFilterData, and the search highlighters add colour
 * spans on top of its result.
 */
package com.evvalio.byod.portal.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.R;
import com.evvalio.byod.portal.modellib.model.ContactBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * matches() must consume the whole string, so the trailing (.*) accepts any remainder after
     * the leading digits: "3abc" gives true, "a3" gives false, and a newline after the digits
     * gives false because "." does not cross line breaks by default.
     */
    private static Pattern pattern = Pattern.compile("^(\\d+)(.*)");
    // 特殊字符
    private static Pattern specialPattern =
            Pattern.compile("[^`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？-]{1,}");
    // 邮箱 正则
    private static Pattern emialPattern = Pattern.compile("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");

    // @
    final static Pattern AT_PATTERN = Pattern.compile("[\u4e00-\u9fa5\\w\\d-]{1,}<[\u4e00-\u9fa5\\w\\d-]{1,}>");
    // #
    final static Pattern TOPIC_PATTERN = Pattern.compile("#[\u4e00-\u9fa5\\w\\d- ]{1,}#");

    // 时长字符串 转 毫秒
    public static long durationToLong(String str) {
        // Expects at least three colon-separated numeric fields. Fewer fields throw
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        long duration = 0;
        //00:02:00
        String[] durationArray = str.split(":");
        int hour = Integer.valueOf(durationArray[0]);
        int min = Integer.valueOf(durationArray[1]);
        int sec = Integer.valueOf(durationArray[2]);
        // The sum is computed in int and then widened to long. For "00:02:00" it gives (0 + 120 +
        // 0) * 1000 = 120000.
        duration = ((hour * 3600) + (min * 60) + sec) * 1000;
        return duration;
    }

    // 毫秒 转 时长字符串
    public static String longToDuration(long duration) {
        // Any remaining milliseconds are dropped. For 3725000 the method takes 3725 s, which gives
        // hour 1 and min (3725 - 3600) / 60 = 1, and the seconds field is 5, so the result is
        // "01:01:05". Hours above 99 simply print more digits.
        DecimalFormat format = new DecimalFormat("00");
        long seconds = duration / 1000;
        long hour = seconds / 3600;
        long min = (seconds - 3600 * hour) / 60;
        String hourStr = format.format(hour);
        String minStr = format.format(min);
        String secStr = format.format(seconds - 3600 * hour - 60 * min);

        return hourStr + ":" + minStr + ":" + secStr;
    }

    /**
     * Each larger unit replaces the string only once the value reaches 1 in that unit. 512 gives
     * "0.5K", 1536 gives "1.5K" and 1572864 gives "1.5M". String.format uses the default locale,
     * so the decimal separator can be a comma.
     */
    public static String longToSize(long size) {
        double kb = size / 1024.0;
        String result = String.format("%.1f", kb) + "K";

        if (kb >= 1) {
            double mb = kb / 1024.0;
            if (mb >= 1) {
                result = String.format("%.1f", mb) + "M";
                double gb = mb / 1024.0;
                if (gb >= 1) {
                    result = String.format("%.1f", gb) + "G";
                }
            }
        }

        return result;
    }

    /**
     * Every larger unit that is non-zero overwrites the smaller one, so the coarsest unit wins.
     * 90000 ms is 90 s, which is min 1, so the result is "1分钟". A month counts as 30 days and a
     * year as 365 days. Anything under one second gives "0秒".
     */
    public static String dateToDistance(long time) {
        long sec = time / 1000;
        String result = sec + "秒";
        long min = sec / 60;
        if (min > 0)
            result = min + "分钟";
        long hour = sec / 3600;
        if (hour > 0)
            result = hour + "小时";
        long day = sec / 86400;
        if (day > 0)
            result = day + "天";
        long month = sec / (3600 * 24 * 30);
        if (month > 0)
            result = month + "个月";
        long year = sec / (3600 * 24 * 365);
        if (year > 0)
            result = year + "年";
        return result;
    }

    // 时间 字符串 转换
    public static String dateToString(long time) {
        // now1 is today at 00:00:00. Its milliseconds are not cleared and keep the current value.
        Calendar now = Calendar.getInstance();
        Calendar now1 = Calendar.getInstance();
        now1.set(Calendar.YEAR, now.get(Calendar.YEAR));//年
        now1.set(Calendar.MONTH, now.get(Calendar.MONTH));//月
        now1.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));//日
        now1.set(Calendar.HOUR_OF_DAY, 0);//时
        now1.set(Calendar.MINUTE, 0);//分
        now1.set(Calendar.SECOND, 0);//秒

        // Subtracting 1 from DAY_OF_MONTH on the 1st rolls back into the previous month, because
        // Calendar is lenient by default.
        Calendar before = Calendar.getInstance();
        before.set(Calendar.YEAR, now.get(Calendar.YEAR));//年
        before.set(Calendar.MONTH, now.get(Calendar.MONTH));//月
        before.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) - 1);//日
        before.set(Calendar.HOUR_OF_DAY, 0);//时
        before.set(Calendar.MINUTE, 0);//分
        before.set(Calendar.SECOND, 0);//秒

        // With month 0 and day 0, lenient resolution lands on the last day of the previous year at
        // 00:00, so the third branch covers times from then on.
        Calendar beforeDay = Calendar.getInstance();
        beforeDay.set(Calendar.YEAR, now.get(Calendar.YEAR));//年
        beforeDay.set(Calendar.MONTH, 0);//月
        beforeDay.set(Calendar.DAY_OF_MONTH, 0);//日
        beforeDay.set(Calendar.HOUR_OF_DAY, 0);//时
        beforeDay.set(Calendar.MINUTE, 0);//分
        beforeDay.set(Calendar.SECOND, 0);//秒

        // now is reused to hold the target time. This must come after the three anchors have read
        // the current date from it.
        now.setTime(new Date(time));

        // The string starts as "yyyy-MM-dd HH:mm:ss". Today keeps only "HH:mm:ss", yesterday
        // becomes the localized label plus "HH:mm:ss", the current year cuts everything up to the
        // first '-' to give "MM-dd HH:mm:ss", and older times stay in full.
        String timeString = longToDateTime(now.getTime());
        if (now.after(now1)) {
            timeString = timeString.split(" ")[1];
        } else if (now.before(now1) && now.after(before)) {
            timeString = AwsClient.getInstance().getmContext().getString(R.string.portal_time_zuotian1) + timeString.split(" ")[1];
        } else if (now.after(beforeDay)) {
            timeString = timeString.substring(timeString.indexOf("-") + 1, timeString.length());
        }

        return timeString;
    }

    /**
     * 更具时间显示文字：今天，昨天，前天，年月日
     */
    public static String dateToVagueString(long time) {
        // Three windows are checked from newest to oldest: after today's 00:00, the 24 hours
        // before that, and the 24 hours before those. Each gives a localized label, and anything
        // else falls back to yyyy-MM-dd. The limits are exclusive and use fixed 86400000 ms steps,
        // so a time exactly on a limit moves to the older case, and the windows shift by an hour
        // across a DST change.
        Calendar calCurrent = Calendar.getInstance();
        Calendar calTimeLine = Calendar.getInstance();
        calTimeLine.setTime(new Date(time));

        Calendar calTodayStart = Calendar.getInstance();
        calTodayStart.set(Calendar.YEAR, calCurrent.get(Calendar.YEAR));
        calTodayStart.set(Calendar.MONTH, calCurrent.get(Calendar.MONTH));
        calTodayStart.set(Calendar.DAY_OF_MONTH, calCurrent.get(Calendar.DAY_OF_MONTH));
        calTodayStart.set(Calendar.HOUR_OF_DAY, 0);
        calTodayStart.set(Calendar.MINUTE, 0);
        calTodayStart.set(Calendar.SECOND, 0);
        String timeStr = "";
        if (calTimeLine.after(calTodayStart)) {
            //今天
            timeStr = AwsClient.getInstance().getmContext().getString(R.string.portal_time_jintian);
        } else {
            Calendar calTodayBeforeStart = Calendar.getInstance();
            long timeInMillis = calTodayStart.getTimeInMillis() - (1000 * 60 * 60 * 24);
            calTodayBeforeStart.setTimeInMillis(timeInMillis);
            if (calTimeLine.before(calTodayStart) && calTimeLine.after(calTodayBeforeStart)) {
                //昨天
                timeStr = AwsClient.getInstance().getmContext().getString(R.string.portal_time_zuotian);
            } else {
                Calendar calTodayBeforeBeforeStart = Calendar.getInstance();
                long timeInMillis1 = calTodayStart.getTimeInMillis() - (1000 * 60 * 60 * 24 * 2);
                calTodayBeforeBeforeStart.setTimeInMillis(timeInMillis1);
                if (calTimeLine.before(calTodayBeforeStart) && calTimeLine.after(calTodayBeforeBeforeStart)) {
                    //前天
                    timeStr = AwsClient.getInstance().getmContext().getString(R.string.portal_time_qiantian);
                } else {
                    timeStr = longToDate(new Date(time));
                }
            }
        }

        return timeStr;
    }

    /**
     * 更具时间显示文字：今天，昨天，前天（附时分），否则年月日时分秒
     */
    public static String dateToVagueStringToTime(long time) {
        // Uses the same three windows as dateToVagueString, but each label is followed by "HH:mm",
        // and the fallback is the full "yyyy-MM-dd HH:mm:ss".
        Calendar calCurrent = Calendar.getInstance();
        Calendar calTimeLine = Calendar.getInstance();
        calTimeLine.setTime(new Date(time));

        Calendar calTodayStart = Calendar.getInstance();
        calTodayStart.set(Calendar.YEAR, calCurrent.get(Calendar.YEAR));
        calTodayStart.set(Calendar.MONTH, calCurrent.get(Calendar.MONTH));
        calTodayStart.set(Calendar.DAY_OF_MONTH, calCurrent.get(Calendar.DAY_OF_MONTH));
        calTodayStart.set(Calendar.HOUR_OF_DAY, 0);
        calTodayStart.set(Calendar.MINUTE, 0);
        calTodayStart.set(Calendar.SECOND, 0);
        String timeStr = "";
        if (calTimeLine.after(calTodayStart)) {
            //今天
            timeStr = AwsClient.getInstance().getmContext().getString(R.string.portal_time_jintian) + longToTime(calTimeLine.getTime());
        } else {
            Calendar calTodayBeforeStart = Calendar.getInstance();
            long timeInMillis = calTodayStart.getTimeInMillis() - (1000 * 60 * 60 * 24);
            calTodayBeforeStart.setTimeInMillis(timeInMillis);
            if (calTimeLine.before(calTodayStart) && calTimeLine.after(calTodayBeforeStart)) {
                //昨天
                timeStr = AwsClient.getInstance().getmContext().getString(R.string.portal_time_zuotian) + longToTime(calTimeLine.getTime());
            } else {
                Calendar calTodayBeforeBeforeStart = Calendar.getInstance();
                long timeInMillis1 = calTodayStart.getTimeInMillis() - (1000 * 60 * 60 * 24 * 2);
                calTodayBeforeBeforeStart.setTimeInMillis(timeInMillis1);
                if (calTimeLine.before(calTodayBeforeStart) && calTimeLine.after(calTodayBeforeBeforeStart)) {
                    //前天
                    timeStr = AwsClient.getInstance().getmContext().getString(R.string.portal_time_qiantian) + longToTime(calTimeLine.getTime());
                } else {
                    timeStr = longToDateTime(new Date(time));
                }
            }
        }

        return timeStr;
    }

    /**
     * The result depends only on time and is always the full "yyyy-MM-dd HH:mm:ss" string.
     */
    public static String dateToVagueStringToTimeDate(long time) {
        Calendar calCurrent = Calendar.getInstance();
        Calendar calTimeLine = Calendar.getInstance();
        calTimeLine.setTime(new Date(time));

        Calendar calTodayStart = Calendar.getInstance();
        calTodayStart.set(Calendar.YEAR, calCurrent.get(Calendar.YEAR));
        calTodayStart.set(Calendar.MONTH, calCurrent.get(Calendar.MONTH));
        calTodayStart.set(Calendar.DAY_OF_MONTH, calCurrent.get(Calendar.DAY_OF_MONTH));
        calTodayStart.set(Calendar.HOUR_OF_DAY, 0);
        calTodayStart.set(Calendar.MINUTE, 0);
        calTodayStart.set(Calendar.SECOND, 0);

        return longToDateTime(new Date(time));


    }

    //将Date直接转换为()小时:()分的形式
    public static String longToTime(Date time) {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between threads. The three formatters use the default locale and time zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time);
    }

    //将Date直接转换为(yyyy-MM-dd)的形式
    public static String longToDate(Date time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time);
    }

    //将Date直接转换为(yyyy-MM-dd HH:mm:ss)的形式
    public static String longToDateTime(Date time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(time);
    }

    public static boolean startsWithNumber(String str) {
        return pattern.matcher(str).matches();
    }

    public static boolean containsBlankSpace(String str) {
        return str.contains(" ");
    }

    /**
     * specialPattern is a negated class that needs at least one character, so the result is true
     * when the string holds any listed punctuation character. An empty string also gives true.
     */
    public static boolean containsSecialChars(String str) {
        return !specialPattern.matcher(str).matches();
    }

    /**
     * The catch also covers a null email, because Pattern.matcher throws on null, and that case
     * returns false.
     */
    public static boolean checkEmail(String email) {
        boolean istrue = false;
        try {
            istrue = emialPattern.matcher(email).matches();
        } catch (Exception e) {

        }
        return istrue;
    }

    /**
     * The limit is inclusive: 6 characters pass. A null pswd throws.
     */
    public static boolean checkMinLength(String pswd) {
        boolean istrue = false;

        if (pswd.length() >= 6) {
            istrue = true;
        }

        return istrue;
    }

    /**
     * The limit is inclusive: 16 characters pass.
     */
    public static boolean checkMaxLength(String pswd) {
        boolean istrue = false;

        if (pswd.length() <= 16) {
            istrue = true;
        }

        return istrue;
    }

    /**
     * "../img/a.png" loses both dots and becomes domain + "/img/a.png", and "./df?x" becomes
     * domain + "/r/df?x". Any other "./..." path is returned with only the first dot removed, and
     * strings without a leading dot come back unchanged. The Context argument is not read; the
     * domain comes from AwsClient's context.
     */
    public static String imageUrlFormat(Context context, String str) {
        if (str.startsWith(".")) {
            str = str.substring(1, str.length());
            if (str.startsWith(".")) {
                str = str.substring(1, str.length());
                str = PortalEnv.getInstance().getDomain(AwsClient.getInstance().getmContext()) + str;
            } else if (str.startsWith("/df")) {
                str = PortalEnv.getInstance().getDomain(AwsClient.getInstance().getmContext()) + "/r" + str;
            }
        }
        return str;
    }

    /**
     * A null bean or an empty photo gives "". The final branch builds domain + "/r" + path +
     * "&lastModified=" + the bean's value. Because it appends with '&', the stored path is
     * expected to already contain a query string.
     */
    public static String imageUrlFormat(ContactBean contactBean) {
        if (contactBean == null) {
            return "";
        }
        String userPhoto = contactBean.getUserPhoto();
        if (TextUtils.isEmpty(userPhoto)) {
            userPhoto = "";
        } else if (userPhoto.startsWith(".")) {
            userPhoto = userPhoto.substring(1, userPhoto.length());
            if (userPhoto.startsWith(".")) {
                userPhoto = userPhoto.substring(1, userPhoto.length());
                userPhoto = PortalEnv.getInstance().getDomain(AwsClient.getInstance().getmContext()) + userPhoto;
            } else if (userPhoto.startsWith("/df")) {
                userPhoto = PortalEnv.getInstance().getDomain(AwsClient.getInstance().getmContext()) + "/r" + userPhoto;
            } else {
                userPhoto = PortalEnv.getInstance().getDomain(AwsClient.getInstance().getmContext()) +
                        "/r" + userPhoto + "&lastModified=" + contactBean.getPhotoLastModified();
            }
        }

        return userPhoto;
    }

    /**
     * Has no null checks, so a null bean or photo throws. Unlike the portal ContactBean overload,
     * the fallback branch joins the domain and path without inserting "/r".
     */
    public static String imageUrlFormat(com.evvalio.modules.choosepersonmodule.model.ContactBean contactBean) {
        String userPhoto = contactBean.getUserPhoto();
        if (userPhoto.startsWith(".")) {
            userPhoto = userPhoto.substring(1, userPhoto.length());
            if (userPhoto.startsWith(".")) {
                userPhoto = userPhoto.substring(1, userPhoto.length());
                userPhoto = PortalEnv.getInstance().getDomain(AwsClient.getInstance().getmContext()) + userPhoto;
            } else if (userPhoto.startsWith("/df")) {
                userPhoto = PortalEnv.getInstance().getDomain(AwsClient.getInstance().getmContext()) + "/r" + userPhoto;
            } else {
                userPhoto = PortalEnv.getInstance().getDomain(AwsClient.getInstance().getmContext()) +
                        userPhoto + "&lastModified=" + contactBean.getPhotoLastModified();
            }
        }

        return userPhoto;
    }

    /**
     * 将相对图片地址补全为完整地址
     */
    public static String imageUrlFormat(String imageStr) {
        if (imageStr.startsWith(".")) {
            imageStr = imageStr.substring(1, imageStr.length());
            if (imageStr.startsWith(".")) {
                imageStr = imageStr.substring(1, imageStr.length());
                imageStr = PortalEnv.getInstance().getDomain(AwsClient.getInstance().getmContext()) + imageStr;
            } else if (imageStr.startsWith("/df")) {
                imageStr = PortalEnv.getInstance().getDomain(AwsClient.getInstance().getmContext()) + "/r" + imageStr;
            }
        }

        return imageStr;
    }

    public static ArrayList<String> getAtUser(String str) {
        // Returns the tokens in the order they appear. Repeated tokens are kept as separate
        // entries.
        return getFilterData(str, AT_PATTERN);
    }

    /**
     * Keeps only the text between the first '<' and the last '>', so "Bob<b1>" becomes "b1", and
     * an entry that starts with "@" gets that prefix back. Every entry must contain '<' before
     * '>'; otherwise substring throws.
     */
    public static ArrayList<String> getReplaceAtUser(ArrayList<String> atList) {
        ArrayList<String> result = new ArrayList<String>();
        if (atList != null) {
            for (int i = 0; i < atList.size(); i++) {
                String atUser = atList.get(i);
                boolean showAt = false;
                if (atUser.startsWith("@")) {
                    showAt = true;
                }
                atUser = atUser.substring(atUser.indexOf("<") + 1, atUser.lastIndexOf(">"));
                if (showAt) {
                    atUser = "@" + atUser;
                }
                result.add(atUser);
            }
        }
        return result;
    }

    public static ArrayList<String> getTopic(String str) {
        return getFilterData(str, TOPIC_PATTERN);
    }

    public static ArrayList<String> getReplaceTopic(String str) {
        return getFilterData(str, TOPIC_PATTERN);
    }

    /**
     * The matches are read from the lowercased copy, so the returned strings are lowercase: "Hello
     * hello" with key "HELLO" gives ["hello", "hello"]. An empty key matches at every position and
     * returns length + 1 empty strings.
     */
    public static ArrayList<String> getKeys(String str, String key) {
        ArrayList<String> result = new ArrayList<String>();
        String destString = str.toLowerCase();
        // The key is quoted, so characters such as "(" or "*" are matched literally. Lowercasing
        // both sides makes the search case-insensitive while keeping offsets aligned with str in
        // most locales.
        Pattern pattern = Pattern.compile(Pattern.quote(key.toLowerCase()));
        Matcher matcher = pattern.matcher(destString);

        SpannableString spannableString = toSpannableString(str);
        while (matcher.find()) {
            int i = matcher.start();
            int j = matcher.end();
            result.add(matcher.group());
        }

        return result;
    }

    /**
     * find() walks left to right and does not overlap matches, and each match is added in order.
     */
    private static ArrayList<String> getFilterData(String str, Pattern pattern) {
        ArrayList<String> result = new ArrayList<String>();
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            result.add(matcher.group());
        }
        return result;
    }

    /**
     * Mention spans are set first and topic spans second. Each span's start is found by searching
     * str for the token's text, from index 0 in most cases. The search instead starts at index
     * split.length - 1 when the token is not the first one and splitting on it gives more than two
     * pieces. The end is always start plus the token length.
     */
    public static SpannableString toSpannableString(String str) {
        SpannableString result = new SpannableString(str);
        ArrayList<String> atList = getAtUser(str);
        ArrayList<String> topicList = getTopic(str);
        for (int i = 0; i < atList.size(); i++) {
            int start = 0;
            // The token is used as a regex by split. Tokens from AT_PATTERN and TOPIC_PATTERN
            // contain no regex metacharacters, so they are matched literally.
            String split[] = str.split(atList.get(i));
            if (split.length > 2 && i > 0) {
                start = str.indexOf(atList.get(i), split.length - 1); // 大bug。。。。。。
            } else {
                start = str.indexOf(atList.get(i));
            }

            result.setSpan(new AtSpan(android.graphics.Color.WHITE), start, start + atList.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (int i = 0; i < topicList.size(); i++) {
            int start = 0;
            String split[] = str.split(topicList.get(i));
            if (split.length > 2 && i > 0) {
                start = str.indexOf(topicList.get(i), split.length - 1); // 大bug。。。。。。
            } else {
                start = str.indexOf(topicList.get(i));
            }
            result.setSpan(new PoundSpan(), start, start + topicList.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    public static void main(String[] args) {
        testRegex2();
    }

    public static void testRegex2() {
        String input = "wwqqqs";
        Matcher matcher2 = Pattern.compile("[^%$&]{1,}").matcher(input);
    }

    /**
     * 判断是不是最新版本
     *
     * @param newversion
     */
    public static boolean isNewVersion(String newversion) {
        // Returns false when the installed package cannot be found or when its versionName equals
        // newversion exactly.
        boolean result = false;
        PackageManager manager = AwsClient.getInstance().getmContext().getPackageManager();
        String currentversionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(AwsClient.getInstance().getmContext().getPackageName(), 0);
            currentversionName = info.versionName;// 版本名，1.0.0
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if (currentversionName.equals(newversion)) {
            return false;
        }
        // Compares dot-separated parts numerically from the left. Example: 1.0.10 against 1.0.9
        // gives true. The loop stops at the shorter length, so "1.0.1" against "1.0" is false. A
        // lower earlier part stops the loop, so "1.2.0" against local "2.1.0" returns
        // false. Non-numeric parts cause false.
        String[] server = newversion.split("\\.");
        String[] local = currentversionName.split("\\.");
        try {
            // / 从前开始分别比较版本的每一项大小,直到分出胜负
            for (int i = 0; !result && i < server.length && local.length > i; i++) {
                if (Integer.parseInt(server[i]) > Integer.parseInt(local[i])) {
                    result = true;
                } else if (Integer.parseInt(server[i]) < Integer.parseInt(local[i])) {
                    break;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static String getVersion() {

        // Returns the installed versionName, or null if the package lookup fails.
        PackageManager manager = AwsClient.getInstance().getmContext().getPackageManager();
        String currentversionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(AwsClient.getInstance().getmContext().getPackageName(), 0);
            currentversionName = info.versionName;// 版本名，1.0.0
            return currentversionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断是不是最新版本
     *
     * @param newversion     最新版本 1.0.6
     * @param currentversion 当前版本 1.0.6
     */
    public static boolean isNewVersion(String currentversion, String newversion) {
        // Uses the same part-by-part loop as the single-argument overload, without the
        // exact-equality shortcut. Equal versions finish the loop with false, and "1.0.6" against
        // a newer "1.0.7" gives true.
        boolean result = false;
        String[] server = newversion.split("\\.");
        String[] local = currentversion.split("\\.");
        try {
            // / 从前开始分别比较版本的每一项大小,直到分出胜负
            for (int i = 0; !result && i < server.length && local.length > i; i++) {
                if (Integer.parseInt(server[i]) > Integer.parseInt(local[i])) {
                    result = true;
                } else if (Integer.parseInt(server[i]) < Integer.parseInt(local[i])) {
                    break;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static String replaceSid(String url) {
        // replaceAll treats the sid value as a regex, and the replacement treats '$' and '\'
        // specially. It also replaces every occurrence of that text anywhere in the URL, not only
        // inside the sid parameter.
        Uri uri = Uri.parse(url);
        String sid = uri.getQueryParameter("sid");
        String result = url;
        if (sid != null) {
            result = result.replaceAll(sid, PortalEnv.getInstance().getSid());
        }
        return result;
    }

    public static String replaceSidNull(String url) {
        // Only the value is removed, so "a?sid=abc&x=1" becomes "a?sid=&x=1".
        Uri uri = Uri.parse(url);
        String sid = uri.getQueryParameter("sid");
        String result = url;
        if (sid != null) {
            result = result.replaceAll(sid, "");
        }
        return result;
    }

    /**
     * Strips the sid value and returns the decimal hashCode of what is left, so the same URL with
     * different sessions maps to the same key. The key can start with '-'. If the stripped result
     * is empty, or an exception occurs before it is assigned, the original url is returned
     * instead.
     */
    public static String generate(String url) {
        String result = "";
        try {
            Uri uri = Uri.parse(url);
            String sid = uri.getQueryParameter("sid");
            if (sid != null) {
                result = url.replaceAll(sid, "");
            } else {
                result = url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !result.equals("") ? String.valueOf(result.hashCode()) : url;
    }

    public static String getFullUrl(String url) {
        // Only "./w?" links are expanded: "./w?a=1" becomes domain + "/r/w?a=1". Every other URL
        // comes back unchanged.
        if (url.startsWith("./w?")) {
            url = url.substring(1, url.length());
            url = PortalEnv.getInstance().getDomain(AwsClient.getInstance().getmContext()) + "/r" + url;
        }
        return url;
    }

    /**
     * Every literal, case-insensitive occurrence of key is coloured. colorId goes straight into
     * ForegroundColorSpan, so it must be a colour int, not a resource id. The offsets come from
     * the lowercased string and are applied to the text returned by AndroidEmoji.ensure.
     */
    public static SpannableString matcherSearchTitle(int colorId, String str, String key) { // 搜索 标题 查找
        String destString = str.toLowerCase();
        Pattern pattern = Pattern.compile(Pattern.quote(key.toLowerCase()));
        Matcher matcher = pattern.matcher(destString);

        SpannableString spannableString = new SpannableString(AndroidEmoji.ensure(str));
        while (matcher.find()) {
            int i = matcher.start();
            int j = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(colorId), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * atList and replaceAtUser are parallel by index, so each name<id> token is replaced by its
     * id: "hi Bob<b1>" becomes "hi b1". The token is used as a regex by replaceAll.
     */
    public static String matcherSearchSysTitle(String str) { // 搜索 标题 查找
        String result = str;
        ArrayList<String> atList = getAtUser(str);
        ArrayList<String> replaceAtUser = getReplaceAtUser(atList);
        for (int i = 0; i < atList.size(); i++) {
            result = result.replaceAll(atList.get(i), replaceAtUser.get(i));
        }
        return result;
    }

    /**
     * 用于系统搜索
     */
    public static SpannableString matcherSearchSysTitle(int colorId, String str, String key) { // 搜索 标题 查找
        // Starts from toSpannableString, so the mention and topic spans stay in place under the
        // search highlight.
        String destString = str.toLowerCase();
        Pattern pattern = Pattern.compile(Pattern.quote(key.toLowerCase()));
        Matcher matcher = pattern.matcher(destString);

        SpannableString spannableString = toSpannableString(str);
        while (matcher.find()) {
            int i = matcher.start();
            int j = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(colorId), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Colours the first key.length() characters without checking whether they match key. A key
     * longer than the text makes setSpan throw IndexOutOfBoundsException.
     */
    public static SpannableString matcherSearchStartTitle(int colorId, String str, String key) { // 搜索 标题 查找
        SpannableString spannableString = new SpannableString(AndroidEmoji.ensure(str));
        spannableString.setSpan(new ForegroundColorSpan(colorId), 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Passes str, together with the MD5_32 digest of str, to Crypto.encrypt using the application
     * context.
     */
    public static String generateDBKey(String str) {
        return Crypto.encrypt(AwsClient.getInstance().getmContext().getApplicationContext(),
                str, MD5.MD5_32(str));
    }


}

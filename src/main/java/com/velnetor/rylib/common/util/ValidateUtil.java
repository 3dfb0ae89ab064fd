/*
 * Three independent checks with no shared state. isIdCard picks the 18- or 15-character form by
 * regex, then checks the birth date through isDate, and for 18 characters also the weighted check
 * code.
 */
package com.velnetor.rylib.common.util;

import java.util.regex.Pattern;

/**
 * Checks of the texts the wallet screens and models read: emptiness, the resident ID card number
 * and the mobile number.
 */
public class ValidateUtil {

    // 11 digits: 1, then 3-9, then nine more digits
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    // 18 characters: area (6), birth date yyyyMMdd (8), sequence (3), check digit or X
    private static final Pattern ID_CARD_18_PATTERN = Pattern.compile("^\\d{17}[\\dXx]$");
    // first-generation card, 15 digits: area (6), birth date yyMMdd (6), sequence (3)
    private static final Pattern ID_CARD_15_PATTERN = Pattern.compile("^\\d{15}$");
    /**
     * Weight of each of the first 17 digits in the check sum; the sum mod 11 indexes
     * ID_CARD_CHECK_CODES.
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True for null or "" (the callers trim first where blanks count as empty).
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True for a mainland mobile number of 11 digits starting with 13 to 19.
     */
    public static boolean isMobilePhone(String phone) {
        return phone != null && MOBILE_PATTERN.matcher(phone).matches();
    }

    /**
     * True for a resident ID card number: 18 characters whose birth date is a real date and whose
     * last character is the check code of the first 17 digits (an x counts as X), or the older
     * 15-digit form with a real birth date in the 1900s.
     */
    public static boolean isIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        if (ID_CARD_18_PATTERN.matcher(idCard).matches()) {
            // Characters 6 to 13 hold the birth date as yyyyMMdd.
            if (!isDate(idCard.substring(6, 14))) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
            }
            // toUpperCase lets a trailing x match the X in the table. For 11010519491231002X the
            // weighted sum is 167, 167 % 11 = 2, and index 2 is X.
            return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES[sum % 11];
        }
        if (ID_CARD_15_PATTERN.matcher(idCard).matches()) {
            // The 15-digit form has a two-digit year, so 19 is prefixed: 491231 becomes 19491231.
            return isDate("19" + idCard.substring(6, 12));
        }
        return false;
    }

    /**
     * True when the 8 digits yyyyMMdd name a day of the Gregorian calendar.
     */
    private static boolean isDate(String yyyyMMdd) {
        // parseInt cannot fail here, because both callers pass exactly 8 digits.
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        // Month 00 or 13 and day 00 fail here; the upper day bound is checked next.
        if (year < 1800 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        // Gregorian leap rule: 2000 is a leap year (divisible by 400) and 1900 is not (divisible
        // by 100 but not 400), so 19000229 fails and 20000229 passes.
        boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        int maxDay = (month == 2 && leap) ? 29 : monthDays[month - 1];
        return day <= maxDay;
    }
}

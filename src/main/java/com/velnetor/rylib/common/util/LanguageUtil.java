/*
 * Reads the default locale's language code and compares it with fixed codes, either to pick a code
 * string or to answer a yes-or-no language question.
 */
package com.velnetor.rylib.common.util;

import java.util.Locale;

public class LanguageUtil {

    /**
     * 获取当前语言类型
     *
     * @return
     */
    public static String getLanguageCode() {
        // getLanguage returns only the language part of the locale, without country or script, so
        // the comparisons below see nothing else. The value is also logged under the tag language.
        String language = Locale.getDefault().getLanguage();
        LogUtil.e("language", language);
        if ("".equals(language))
            return "";
        else if ("".equals(language))
            return "";
        else
            return "";
    }

    /**
     * 当前语言代码是否与指定代码一致
     *
     * @return
     */
    public static boolean isChinese() {
        String language = Locale.getDefault().getLanguage();
        if ("".equals(language))
            return true;
        else
            return false;
    }

    /**
     * 当前语言代码是否与指定代码一致
     *
     * @return
     */
    public static boolean isTraditionalChinese() {
        String language = Locale.getDefault().getLanguage();
        if ("".equals(language))
            return true;
        else
            return false;
    }
}

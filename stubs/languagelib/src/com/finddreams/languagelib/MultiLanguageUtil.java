// Stand-in for MultiLanguage's MultiLanguageUtil: keeps the language chosen in the app and applies
// its locale to contexts. Language types: 0 follow the system, 1 English, 2 simplified Chinese.
package com.finddreams.languagelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class MultiLanguageUtil {

    private static final String PREFS = "multi_language";
    private static final String KEY_TYPE = "language_type";
    private static final int FOLLOW_SYSTEM = 0;
    private static final int ENGLISH = 1;
    private static final int SIMPLIFIED_CHINESE = 2;

    private static MultiLanguageUtil instance;

    private final Context context;

    private MultiLanguageUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Called as the application starts: the choice is read from and kept in that application. */
    public static void init(Context context) {
        instance = new MultiLanguageUtil(context);
        instance.applyTo(instance.context.getResources());
    }

    public static MultiLanguageUtil getInstance() {
        return instance;
    }

    /** The context to hand to attachBaseContext: one whose configuration carries the chosen locale. */
    public static Context attachBaseContext(Context base) {
        Locale locale = localeOf(storedType(base));
        if (locale == null) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    /** The chosen type (0 follow the system, 1 English, 2 simplified Chinese). */
    public int getLanguageType() {
        return storedType(context);
    }

    /** The language in effect: the chosen one, or the system's when following it (0 if neither English nor Chinese). */
    public int getLanguageLocaleType() {
        int type = getLanguageType();
        if (type != FOLLOW_SYSTEM) {
            return type;
        }
        String language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        if ("zh".equals(language)) {
            return SIMPLIFIED_CHINESE;
        }
        if ("en".equals(language)) {
            return ENGLISH;
        }
        return FOLLOW_SYSTEM;
    }

    /** Keeps the chosen type, applies it to the application's resources and posts OnChangeLanguageEvent. */
    public void updateLanguage(int languageType) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_TYPE, languageType).apply();
        applyTo(context.getResources());
        EventBus.getDefault().post(new OnChangeLanguageEvent());
    }

    private static int storedType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getInt(KEY_TYPE, FOLLOW_SYSTEM);
    }

    private static Locale localeOf(int type) {
        switch (type) {
            case ENGLISH:
                return Locale.ENGLISH;
            case SIMPLIFIED_CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            default:
                return null;
        }
    }

    private void applyTo(Resources resources) {
        Locale locale = localeOf(getLanguageType());
        if (locale == null) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}

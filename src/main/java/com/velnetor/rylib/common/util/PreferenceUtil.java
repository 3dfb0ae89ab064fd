/*
 * Reads and writes ints and strings in a single private SharedPreferences file named jrmf_config.
 * The singleton holds no state. Each write builds a fresh Editor and commits it at once, so writes
 * are synchronous and never batched.
 */
package com.velnetor.rylib.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PreferenceUtil工具类
 */
public class PreferenceUtil {

    private static PreferenceUtil instance = null;

    private PreferenceUtil() {

    }

    public static PreferenceUtil getInstance() {
        synchronized (PreferenceUtil.class) {
            if (instance == null) {
                instance = new PreferenceUtil();
            }
        }
        return instance;
    }

    public SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("jrmf_config", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor(Context c) {
        return getPreferences(c).edit();
    }

    public void putInt(Context context, String name, int value) {
        // commit blocks until the value is written, and its boolean result is discarded.
        getEditor(context).putInt(name, value).commit();
    }

    public void putString(Context context, String name, String value) {
        getEditor(context).putString(name, value).commit();
    }

    public int getInt(Context context, String name, int def) {
        // Reading a key that was stored with another type throws ClassCastException, as
        // SharedPreferences does.
        return getPreferences(context).getInt(name, def);
    }

    public String getString(Context context, String name, String def) {
        return getPreferences(context).getString(name, def);
    }

    public void clear(Context context) {
        // Removes every key in the file, including the userId that SystemInfoUtil.getUserId reads.
        getPreferences(context).edit().clear().commit();
    }
}

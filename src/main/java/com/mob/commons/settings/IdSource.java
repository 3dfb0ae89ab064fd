/*
 * Caches the first non-null result of collectInfo and hands that same object to every caller, so
 * the update methods change what callers already hold. All access to the cache is synchronized on
 * the source, and the update methods do nothing before the first collection. isEnabled returns
 * true here. A subclass that returns false gets null from getInfo, unless info was already
 * collected.
 */
package com.mob.commons.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A source of device ids. getInfo collects them once through collectInfo (null while the source
 * is disabled); a source that watches its ids keeps the collected info current through the
 * update methods.
 */
public abstract class IdSource {
    private static final String PREFS = "com.mob.commons.settings";
    private static final String KEY_FALLBACK_ID = "fallback_id";

    protected final Context context;
    private IdInfo info;

    public IdSource(Context context) {
        this.context = context;
    }

    public synchronized boolean isEnabled() {
        return true;
    }

    protected abstract IdInfo collectInfo();

    public synchronized IdInfo getInfo() {
        if (info == null && isEnabled()) {
            // A null result is not cached, so the next getInfo call collects again.
            info = collectInfo();
        }
        return info;
    }

    protected synchronized void updatePrimaryId(String id) {
        if (info != null) {
            info.primaryId = id;
        }
    }

    protected synchronized void updateSecondaryId(String id) {
        if (info != null) {
            info.secondaryId = id;
        }
    }

    protected synchronized void updateTertiaryId(String id) {
        if (info != null) {
            info.tertiaryId = id;
        }
    }

    /**
     * A random id made on first use and kept in this app's preferences, so it stays the same
     * across runs.
     */
    protected String fallbackId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The lock is on the class, not the instance, so two sources asking at once cannot each
        // make and store a different id. apply writes to disk later, but the in-memory preferences
        // already hold the new id.
        synchronized (IdSource.class) {
            String id = prefs.getString(KEY_FALLBACK_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_FALLBACK_ID, id).apply();
            }
            return id;
        }
    }
}

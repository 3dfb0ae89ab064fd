/*
 * Reads three ids from content provider uris whose base strings come from StringPool, and keeps a
 * ContentObserver on each uri so later changes are read again. collectInfo queries types 0, 1 and
 * 2 in order, and each queryValue call registers the observer for its type the first time, even
 * when the query fails. When a watched uri changes, SettingObserver calls handleChange, which
 * queries again and passes the value to the update method for that type. isEnabled depends on a
 * system property read by reflection.
 */
package com.mob.commons.settings;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mob.commons.StringPool;

import java.lang.reflect.Method;

public class SystemSettingsSource extends IdSource {
    private SettingObserver primaryIdObserver = null;
    private SettingObserver secondaryIdObserver = null;
    private SettingObserver tertiaryIdObserver = null;
    /**
     * Appended to the base strings of types 1 and 2 only; type 0 uses its base string as is.
     */
    private String idSuffix = "11154";

    public SystemSettingsSource(Context context) {
        super(context);
    }

    @Override
    public synchronized boolean isEnabled() {
        String func_sp = StringPool.get(94);
        // Enabled only when the property reads exactly "1"; if reflection fails, the default "0"
        // is returned and the source counts as disabled.
        return "1".equals(getSystemProperty(func_sp, "0"));
    }

    private String getSystemProperty(String key, String defValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method gsp = c.getMethod("get", new Class[]{String.class, String.class});
            return (String) gsp.invoke(c, new Object[]{key, "unknown"});
        } catch (Throwable th) {
            ErrorLog.getInstance().log(th);
            return defValue;
        }
    }

    @Override
    protected IdInfo collectInfo() {
        IdInfo info = new IdInfo();
        info.primaryId = queryValue(0);
        info.secondaryId = queryValue(1);
        info.tertiaryId = queryValue(2);
        // A null or empty tertiary id is replaced by fallbackId().
        if (TextUtils.isEmpty(info.tertiaryId)) {
            info.tertiaryId = fallbackId();
        }
        return info;
    }

    // Reads the "value" column of the first row, then starts watching the uri for changes.
    public String queryValue(int type) {
        String uri = buildUri(type);
        // Any type other than 0, 1 or 2 has no uri and returns null before any query or observer
        // registration.
        if (uri == null) {
            return null;
        }
        String value = null;
        Cursor c = null;
        try {
            Uri uriobj = Uri.parse(uri);
            c = this.context.getContentResolver().query(uriobj, null, null, null, null);
            // Only the first row is read. A null cursor or no rows leaves null, and a missing
            // "value" column makes getColumnIndex return -1, so getString throws, the error is
            // logged and null is returned.
            if (c != null && c.moveToNext()) {
                value = c.getString(c.getColumnIndex("value"));
            }
        } catch (Throwable th) {
            ErrorLog.getInstance().log(th);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable th) {
                }
            }
            try {
                // Runs in finally so that a failed query still sets up the watch; registration
                // errors are swallowed.
                registerObserver(type);
            } catch (Throwable th) {
            }
        }
        return value;
    }

    private String buildUri(int type) {
        String func_uri = null;
        switch (type) {
            case 0:
                func_uri = StringPool.get(95);
                break;
            case 1:
                func_uri = StringPool.get(96) + this.idSuffix;
                break;
            case 2:
                func_uri = StringPool.get(97) + this.idSuffix;
                break;
        }
        return func_uri;
    }

    private void handleChange(boolean selfChange, int type) {
        try {
            // The repeat query calls registerObserver again, which does nothing because this
            // type's observer field is already set.
            String str = queryValue(type);
            if (type == 0) {
                updatePrimaryId(str);
            } else if (type == 2) {
                updateTertiaryId(str);
            } else if (type == 1) {
                updateSecondaryId(str);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * The null check keeps one observer per type, since queryValue calls this on every read. Type
     * 0 also watches descendant uris, while types 1 and 2 watch only the exact uri.
     */
    private void registerObserver(int type) {
        switch (type) {
            case 0:
                if (this.primaryIdObserver == null) {
                    this.primaryIdObserver = new SettingObserver(this, type);
                    this.context.getContentResolver().registerContentObserver(Uri.parse(buildUri(type)), true, this.primaryIdObserver);
                    return;
                }
                return;
            case 1:
                if (this.secondaryIdObserver == null) {
                    this.secondaryIdObserver = new SettingObserver(this, type);
                    this.context.getContentResolver().registerContentObserver(Uri.parse(buildUri(type)), false, this.secondaryIdObserver);
                    return;
                }
                return;
            case 2:
                if (this.tertiaryIdObserver == null) {
                    this.tertiaryIdObserver = new SettingObserver(this, type);
                    this.context.getContentResolver().registerContentObserver(Uri.parse(buildUri(type)), false, this.tertiaryIdObserver);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Re-reads the value of its type whenever the watched uri changes.
    private static class SettingObserver extends ContentObserver {
        private int type;
        private SystemSettingsSource source;

        public SettingObserver(SystemSettingsSource source, int type) {
            // With a null Handler, onChange is called directly on the thread that delivers the
            // notification instead of being posted to a Looper.
            super(null);
            this.type = type;
            this.source = source;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (source != null) {
                source.handleChange(selfChange, type);
            }
        }
    }
}

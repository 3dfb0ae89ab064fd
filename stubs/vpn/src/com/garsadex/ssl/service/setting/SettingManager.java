// Stand-in for the VPN SDK's settings (com.garsadex.ssl.service.setting.SettingManager): named
// session values ("twfid.twfid") and process-wide values ("global_host", "timeqry_update", ...).
package com.garsadex.ssl.service.setting;

import java.util.HashMap;
import java.util.Map;

public class SettingManager {

    private static final SettingManager INSTANCE = new SettingManager();

    private final Map<String, Object> mValues = new HashMap<String, Object>();
    private final Map<String, Object> mGlobalValues = new HashMap<String, Object>();

    public static SettingManager getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(String key) {
        return mValues.get(key);
    }

    public synchronized void set(String key, Object value) {
        mValues.put(key, value);
    }

    public synchronized Object getGlobalValue(String key) {
        return mGlobalValues.get(key);
    }

    public synchronized void setGlobalValue(String key, Object value) {
        mGlobalValues.put(key, value);
    }
}

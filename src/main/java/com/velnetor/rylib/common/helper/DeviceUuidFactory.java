/*
 * Produces a per-install device UUID string and keeps it in private SharedPreferences so later
 * calls return the same value. getDeviceUuid loads it lazily: a stored value is parsed back;
 * otherwise one is derived from ANDROID_ID, then from the telephony device id, or generated at
 * random, and then written to preferences.
 */
package com.velnetor.rylib.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velnetor.rylib.common.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 获取设备uuid
 */
public class DeviceUuidFactory {
    private final String prefsName = "device_uuid";
    private final String prefsKey = "device_id";
    /**
     * Cached per instance; once set, getDeviceUuid no longer reads preferences.
     */
    private UUID uuid;
    private Context context;

    public DeviceUuidFactory(Context mContext) {
        context = mContext;
    }

    private void loadUuid() {
        if (uuid == null) {
            // The lock is the class object, so first-time loads from all instances run one at a
            // time.
            synchronized (DeviceUuidFactory.class) {
                final SharedPreferences shared = context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE);
                final String id = shared.getString(prefsKey, null);
                if (id != null) {
                    uuid = UUID.fromString(id);
                } else {
                    final String androidId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    try {
                        // "9774d56d682e549c" is the ANDROID_ID shared by many devices, so fall back to the device id
                        if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                            // A name-based UUID, so the same ANDROID_ID always yields the same
                            // UUID even if the stored preference is lost.
                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                        } else {
                            final String deviceId = ((TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                            // With no device id either, a random UUID is used, and only the stored
                            // preference keeps it stable.
                            uuid = (deviceId != null ? UUID.nameUUIDFromBytes(deviceId
                                    .getBytes("utf8")) : UUID.randomUUID());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // commit writes synchronously, so the value is saved before the lock is
                    // released.
                    shared.edit().putString(prefsKey, uuid.toString()).commit();
                }
            }
        }
    }

    public String getDeviceUuid() {
        if (uuid == null) {
            loadUuid();
        }
        LogUtil.i("deviceuuid", uuid == null ? "获取deviceUuid失败" : "设备的deviceUuid为:" + uuid.toString());
        // Callers get a fixed failure message rather than null when no UUID could be set.
        return uuid == null ? "获取deviceUuid失败" : uuid.toString();
    }

}

/*
 * Returns an id that stays the same for this app's data. The first construction stores a random
 * UUID in private preferences, and later ones read it back.
 */
package com.brarador.buddhas.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识：首次生成随机 UUID 并保存在 SharedPreferences，之后一直返回同一个值
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private String uuid;

    public DeviceUuidFactory(Context context) {
        // The class lock stops two instances built at once from each generating and storing a
        // different id. commit writes synchronously before the lock is released.
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            uuid = prefs.getString(PREFS_DEVICE_ID, null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
            }
        }
    }

    public String getDeviceUuid() {
        return uuid;
    }
}

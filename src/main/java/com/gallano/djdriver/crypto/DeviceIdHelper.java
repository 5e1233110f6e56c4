/*
 * Keeps the id in a static field, set under the class lock, so only the first construction in a
 * process reads or writes the preferences; later ones return at once. getDeviceId returns null
 * until one instance has been built.
 */
package com.gallano.djdriver.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device id for phones that give no IMEI: made once (from ANDROID_ID, or a random UUID), kept in
 * the preferences and reused on later starts. The constructor loads or makes it; getDeviceId
 * returns it.
 */
public class DeviceIdHelper {

    private static final String PREFS = "device_id";
    private static final String KEY = "device_id";

    private static String deviceId;

    public DeviceIdHelper(Context context) {
        synchronized (DeviceIdHelper.class) {
            if (deviceId != null) {
                return;
            }
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = sp.getString(KEY, null);
            if (TextUtils.isEmpty(id)) {
                String androidId = null;
                try {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ignored) {
                }
                // An empty ANDROID_ID, or one equal to the single excluded value, leads to a
                // random UUID. Any other value gives a name-based UUID, so the same ANDROID_ID
                // always yields the same id.
                if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                    id = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
                } else {
                    id = UUID.randomUUID().toString();
                }
                // commit writes synchronously, so the id is saved before the constructor returns.
                sp.edit().putString(KEY, id).commit();
            }
            deviceId = id;
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }
}

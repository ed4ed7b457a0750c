/*
 * Stand-in for the device-id library com.fly.device: the id is worked out once from the device's
 * Android id and build, kept in the app's preferences and returned from then on.
 */
package com.fly.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FlyDevice {
    private static String uuid;

    public static synchronized void initialize(Context context, FlyDeviceParams params) {
        SharedPreferences prefs = context.getSharedPreferences("fly_device", Context.MODE_PRIVATE);
        uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = androidId != null ? androidId + Build.FINGERPRINT : UUID.randomUUID().toString();
            uuid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
    }

    public static synchronized String getUUID() {
        return uuid;
    }
}

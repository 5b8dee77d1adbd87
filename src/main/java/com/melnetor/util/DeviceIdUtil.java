/*
 * Reads the ANDROID_ID from the system settings and uses it as the device id.
 */
package com.melnetor.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id reported with stats: the system's ANDROID_ID.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null, so callers can send or compare the id without a check.
        return id == null ? "" : id;
    }
}

/*
 * Stand-in for the Facebook Audience Network's AdSettings (not served as a jar). It keeps the
 * test devices that it is given and notes them in the log (tag AdSettings); no ad is ever asked
 * for.
 */
package com.facebook.ads;

import android.util.Log;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    private static final String TAG = "AdSettings";
    private static final Set<String> sTestDevices = new LinkedHashSet<>();

    private AdSettings() {
    }

    public static synchronized void clearTestDevices() {
        sTestDevices.clear();
        Log.i(TAG, "clearTestDevices");
    }

    public static synchronized void addTestDevices(Collection<String> devices) {
        sTestDevices.addAll(devices);
        Log.i(TAG, "addTestDevices " + devices.size() + ", now " + sTestDevices.size());
    }
}

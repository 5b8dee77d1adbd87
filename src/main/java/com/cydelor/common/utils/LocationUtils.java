/*
 * Picks the most recent cached position across the device's location providers without asking for
 * a new fix.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

    /**
     * The newest last-known fix among the enabled providers that match criteria (all of them when
     * criteria is null), or null without a fix or without the location permission.
     */
    public static Location getBestLocation(Context context, Criteria criteria) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // An empty Criteria has no requirements, so every provider qualifies; true limits the
            // list to enabled providers.
            for (String provider : manager.getProviders(criteria == null ? new Criteria() : criteria, true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Newer wins by fix time; providers without a cached fix are skipped.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}

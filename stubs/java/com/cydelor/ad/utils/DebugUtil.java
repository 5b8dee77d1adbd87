/*
 * Stand-in for the maker's ad SDK (not served by any registry): its debug log (tag AdSdk).
 */
package com.cydelor.ad.utils;

import android.util.Log;

public class DebugUtil {
    private DebugUtil() {
    }

    public static void logV(String message) {
        Log.v("AdSdk", message);
    }
}

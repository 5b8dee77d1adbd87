/*
 * Stand-in for the maker's native media library bzmedia (a native engine, not rebuilt): its log.
 */
package com.cydelor.bzmedia.utils;

import android.util.Log;

public class BZLogUtil {
    private BZLogUtil() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

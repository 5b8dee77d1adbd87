/*
 * Passes debug step timing straight to LogUtil, so both share one table of named start times.
 */
package com.melnetor.util;

/**
 * Step timing for debugging, the same as LogUtil's.
 */
public class DebugUtil {

    public static void startLogTime(String name) {
        LogUtil.startLogTime(name);
    }

    public static void stopLogTime(String name) {
        LogUtil.stopLogTime(name);
    }
}

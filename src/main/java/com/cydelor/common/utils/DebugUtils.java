/*
 * Holds a single static flag that starts false, so the app counts as release until setDebug(true)
 * is called.
 */
package com.cydelor.common.utils;

/**
 * The app-wide debug switch. Assert fails loudly only in debug mode and does nothing in release.
 */
public class DebugUtils {

    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static boolean isRelease() {
        return !sDebug;
    }

    public static void Assert(boolean condition) {
        if (!condition && sDebug) {
            // Thrown directly, so it does not depend on the JVM's assertion switch.
            throw new AssertionError();
        }
    }
}

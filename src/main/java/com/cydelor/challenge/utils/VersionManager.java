/*
 * Tells the two host apps apart by comparing the running package name with one fixed name; every
 * other package counts as the selfie app.
 */
package com.cydelor.challenge.utils;

import android.content.Context;

/**
 * Which app hosts the dating module: the selfie app, or the small stand-alone chat app.
 */
public class VersionManager {

    private static final String SMALL_APP_PACKAGE = "com.selfie.chat";

    public static boolean isSmallApp(Context context) {
        return SMALL_APP_PACKAGE.equals(context.getPackageName());
    }

    public static boolean isSelfie(Context context) {
        return !isSmallApp(context);
    }
}

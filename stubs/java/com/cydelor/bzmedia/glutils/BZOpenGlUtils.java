/*
 * Stand-in for the maker's native media library bzmedia (a native engine, not rebuilt): asks the device whether it has
 * OpenGL ES 3.0.
 */
package com.cydelor.bzmedia.glutils;

import android.app.ActivityManager;
import android.content.Context;

public class BZOpenGlUtils {
    private BZOpenGlUtils() {
    }

    public static boolean detectOpenGLES30(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }
}

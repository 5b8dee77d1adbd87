/*
 * Returns Build.MODEL, the model name the device reports.
 */
package com.melnetor.util;

import android.os.Build;

/**
 * The device model name, for model-specific paths.
 */
public class Models {

    public static String getModel() {
        return Build.MODEL;
    }
}

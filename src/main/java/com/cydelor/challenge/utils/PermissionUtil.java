/*
 * Adds two request helpers to the common permission utility; both forward to its array-based
 * requestPermission.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;

/**
 * The permission helper of the common UI, with the single-permission request and the total request
 * with a request code that the dating screens call.
 */
public class PermissionUtil extends com.cydelor.common.ui.utils.PermissionUtil {

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Wraps the single permission in a one-element array, so the answer arrives under
        // requestCode like any other request.
        requestPermission(activity, new String[]{permission}, requestCode);
    }

    /**
     * Asks for the permissions of requestTotalPermission(Activity) that are still missing, answered
     * under requestCode.
     */
    public static void requestTotalPermission(Activity activity, int requestCode) {
        // Only permissions not yet granted are asked for, in the fixed order listed below.
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String p : new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION}) {
            if (!isPermissionGranted(activity, p)) {
                missing.add(p);
            }
        }
        // When everything is already granted nothing is requested, so no result arrives under
        // requestCode.
        if (!missing.isEmpty()) {
            requestPermission(activity, missing.toArray(new String[0]), requestCode);
        }
    }
}

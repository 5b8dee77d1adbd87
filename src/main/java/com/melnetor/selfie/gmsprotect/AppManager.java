/*
 * hookGmsProvider takes the application and has an empty body, so calling it changes nothing.
 */
package com.melnetor.selfie.gmsprotect;

import android.app.Application;

/**
 * Stand-in: on a device this guards the app against faults of the Google Play services provider
 * that loads into its process. No such provider runs here, so there is nothing to guard.
 */
public class AppManager {

    public static void hookGmsProvider(Application application) {
    }
}

/*
 * Stand-in for the Firebase SDK's FirebaseApp (Firebase is not served as a jar). It starts
 * nothing and connects to nothing; it only notes in the log that the app was initialised.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static final String TAG = "FirebaseApp";
    private static FirebaseApp sDefault;

    private FirebaseApp() {
    }

    /**
     * Returns the one default app; later calls return the same one, as the real SDK does.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefault == null) {
            sDefault = new FirebaseApp();
            Log.i(TAG, "initializeApp " + context.getPackageName());
        }
        return sDefault;
    }
}

/*
 * Stand-in for the share SDK's Facebook tool (the Messenger SDK is not served as a jar). It shares
 * a photo to Messenger the plain Android way: a send Intent with the photo, addressed to the
 * Messenger app, started when the app is there.
 */
package com.cydelor.share.module.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class FacebookTool {
    private static final String MESSENGER = "com.facebook.orca";

    private FacebookTool() {
    }

    public static void sharePhotoToMessenger(Activity activity, Uri photo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(MESSENGER);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, photo);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Log.i("FacebookTool", "Messenger is not installed: " + photo + " not shared");
        }
    }
}

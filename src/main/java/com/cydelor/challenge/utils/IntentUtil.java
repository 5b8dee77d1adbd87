/*
 * getIntentFromStr hides the parent's method so that a value which is not an intent URI is treated
 * as a class name in this app's package.
 */
package com.cydelor.challenge.utils;

import android.content.Intent;

import com.cydelor.challenge.push.PushManager;

/**
 * The app's intent links (com.melnetor.util.IntentUtil), and the plain class name of an activity of
 * this app that a push may name in "appactivity".
 */
public class IntentUtil extends com.melnetor.util.IntentUtil {

    public static Intent getIntentFromStr(String str) {
        // Strings holding "#Intent;" take the parent's path, and so does null.
        if (str == null || str.contains("#Intent;")) {
            return com.melnetor.util.IntentUtil.getIntentFromStr(str);
        }
        Intent intent = new Intent();
        intent.setClassName(PushManager.getmPackageName(), str);
        return intent;
    }
}

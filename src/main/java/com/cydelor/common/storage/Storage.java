/*
 * Process-wide singleton over one SharedPreferences file; putList turns a list into JSON through
 * JsonUtils and stores it as a string.
 */
package com.cydelor.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.common.utils.JsonUtils;

import java.util.List;

/**
 * Values kept across runs, as JSON in the preferences file "storage".
 */
public class Storage {

    private static Storage sStorage;
    private final SharedPreferences mPrefs;

    private Storage(Context context) {
        // The application context is kept, so the singleton does not hold on to the Activity that
        // first asked for it.
        mPrefs = context.getApplicationContext().getSharedPreferences("storage", Context.MODE_PRIVATE);
    }

    public static synchronized Storage getStorage(Context context) {
        if (sStorage == null) {
            sStorage = new Storage(context);
        }
        return sStorage;
    }

    /**
     * Stores list under key; a null list removes the key.
     */
    public void putList(String key, List<?> list) {
        if (list == null) {
            // apply writes to disk in the background; readers see the new value at once.
            mPrefs.edit().remove(key).apply();
        } else {
            mPrefs.edit().putString(key, JsonUtils.listToJsonString(list)).apply();
        }
    }
}

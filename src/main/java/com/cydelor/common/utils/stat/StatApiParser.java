/*
 * Finds the analytics backend named in the app's manifest meta-data and creates it by reflection.
 * Any meta-data entry whose value equals STAT_API names, through its key, the fully qualified
 * class to load. StatApi calls parse when it has no backend yet and keeps any non-null result.
 */
package com.cydelor.common.utils.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class StatApiParser {
    private static final String TAG = "StatApiParser";

    private static final String STAT_API = "STATAPI";

    public static IStatApi parse(Context context) {
        IStatApi stat = null;
        // A null context yields null rather than an exception, so StatApi can retry once a context
        // is stored.
        if (context == null) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Loading StatApi Instance failed please ensure the contenxt not null");
            }
        } else {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Loading StatApi Instance");
            }
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null == ai.metaData) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Got null app info metadata");
                    }
                    // No meta-data at all means no backend, which is returned as null.
                    return stat;
                } else {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "Got app info metadata: " + ai.metaData);
                    }
                    // Every matching entry is instantiated and overwrites stat, so with several
                    // matches the one iterated last wins; Bundle key order is not defined.
                    for (String meta : ai.metaData.keySet()) {
                        Object value = ai.metaData.get(meta);
                        if (STAT_API.equals(value)) {
                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                Log.d(TAG, "Loaded StatApi Instance: " + meta);
                            }
                            stat = parseClsInstance(meta);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Rethrown as an unchecked exception so callers need not declare it.
                throw new RuntimeException("Unable to find metadata to parse StatApi", e);
            }

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Finished loading StatApi instance parse");
            }
        }
        return stat;
    }

    private static IStatApi parseClsInstance(String className) {
        Class<?> rawCls;
        try {
            rawCls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find StatApi implementation", e);
        }

        Object object;
        try {
            // Class.newInstance needs an accessible no-argument constructor; otherwise the
            // exceptions below are rethrown unchecked.
            object = rawCls.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to instantiate StatApi implementation for " + rawCls, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to instantiate StatApi implementation for " + rawCls, e);
        }

        // A class that loads but does not implement IStatApi is rejected instead of being cast.
        if (!(object instanceof IStatApi)) {
            throw new RuntimeException("Expected instanceof StatApi, but found: " + object);
        } else {
            return (IStatApi) object;
        }
    }
}

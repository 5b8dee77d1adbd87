/*
 * Builds a static list of gallery item objects from the app's manifest meta-data, where each entry
 * whose value is "GALLERYTYPE" names a class to load. init clears the list and then calls parse,
 * which reads the application meta-data and hands each matching key to parseClsInstance.
 * parseClsInstance creates that class by reflection and checks that it is an AbstractTypeItem.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.melnetor.gallery.version2.AbstractTypeItem;

import java.util.ArrayList;
import java.util.List;

public class Gallery {

    /**
     * Compared with each meta-data value by exact, case-sensitive String.equals.
     */
    public static final String GALLEY_TYPE = "GALLERYTYPE";
    /**
     * Shared mutable list that parse appends to, in the order the meta-data keySet iterates.
     */
    static public List<AbstractTypeItem> iTypeItemList = new ArrayList<AbstractTypeItem>();

    /**
     * Clearing first makes init replace earlier results, whereas calling parse on its own appends
     * duplicates.
     */
    public static void init(Context context) {
        iTypeItemList.clear();
        parse(context);
    }

    public static void parse(Context context) {
        // A null context adds nothing and leaves the list as it was.
        if (context == null) {
            if (Log.isLoggable("Gallery", Log.DEBUG)) {
                Log.d("Gallery", "Loading Gallery Instance failed please ensure the contenxt not null");
            }
            return;
        }

        if (Log.isLoggable("Gallery", Log.DEBUG)) {
            Log.d("Gallery", "Loading Gallery Instance");
        }

        try {
            // GET_META_DATA is needed for metaData to be filled in; without it the method returns
            // early on the null check.
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (ai.metaData == null) {
                if (Log.isLoggable("Gallery", Log.DEBUG)) {
                    Log.d("Gallery", "Got null app info metadata");
                }
                return;
            }

            if (Log.isLoggable("Gallery", Log.VERBOSE)) {
                Log.v("Gallery", "Got app info metadata: " + ai.metaData);
            }

            for (String key : ai.metaData.keySet()) {
                // For example, an entry "com.example.PhotoItem" with value "GALLERYTYPE" is
                // loaded, while entries with other values or with non-string values are skipped.
                if (GALLEY_TYPE.equals(ai.metaData.get(key))) {
                    if (Log.isLoggable("StatApiParser", Log.DEBUG)) {
                        Log.d("StatApiParser", "Loaded StatApi Instance: " + key);
                    }

                    // An exception thrown here stops the loop, and items already added stay in the
                    // list.
                    final AbstractTypeItem cls = parseClsInstance(key);
                    if ( cls != null ) {
                        if (Log.isLoggable("Gallery", Log.DEBUG)) {
                            Log.d("Gallery", "add Gallery viewHolder Instance: " + key);
                        }

                        iTypeItemList.add(cls);
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Unable to find metadata to parse Gallery", e);
        }

        if (Log.isLoggable("Gallery", Log.DEBUG)) {
            Log.d("Gallery", "Finished loading Gallery instance parse");
        }

    }


    /**
     * Requires an accessible no-arg constructor. A missing class gives IllegalArgumentException,
     * other failures give RuntimeException, and the method never returns null.
     */
    private static AbstractTypeItem parseClsInstance(String className) {
        final Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find Gallery implementation", e);
        }

        final Object instance;
        try {
            instance = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to instantiate Gallery implementation for " + clazz, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to instantiate Gallery implementation for " + clazz, e);
        }

        // This check runs after construction, so the constructor of a class that is then rejected
        // has already run.
        if (!(instance instanceof AbstractTypeItem)) {
            throw new RuntimeException("Expected instanceof Gallery, but found: " + instance);
        }

        return (AbstractTypeItem) instance;
    }
}

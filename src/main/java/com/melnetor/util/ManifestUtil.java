/*
 * Each method passes its arguments straight to PackageUtils, so the results and the failure
 * behaviour are those of that helper.
 */
package com.melnetor.util;

import android.content.Context;

import com.cydelor.common.utils.PackageUtils;

/**
 * Reads the app's version and its manifest meta-data (the common PackageUtils under this name).
 */
public class ManifestUtil {

    public static String getVersionName(Context context) {
        return PackageUtils.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        // NewUtil compares this code with a stored one to notice an app update.
        return PackageUtils.getVersionCode(context);
    }

    /**
     * The application meta-data value under the key as text, or defValue when it is absent.
     */
    public static String getMetaDataValue(Context context, String key, String defValue) {
        return PackageUtils.getMetaDataValue(context, key, defValue);
    }
}

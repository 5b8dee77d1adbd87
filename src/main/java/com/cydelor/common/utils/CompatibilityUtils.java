/*
 * Both getters return null when the meta-data entry is missing; values of any type come back as
 * text via PackageUtils.getMetaDataValue.
 */
package com.cydelor.common.utils;

import android.content.Context;

/**
 * The Umeng key and channel, read from the manifest meta-data UMENG_APPKEY and UMENG_CHANNEL.
 */
public class CompatibilityUtils {

    public static String getUMengAppKey(Context context) {
        return PackageUtils.getMetaDataValue(context, "UMENG_APPKEY", null);
    }

    public static String getUMengChannel(Context context) {
        return PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL", null);
    }
}

/*
 * Lets the share module ask the common utilities whether the network is connected and whether a
 * package is installed.
 */
package com.cydelor.share.utils;

import android.content.Context;

import com.cydelor.common.utils.NetUtils;
import com.cydelor.common.utils.PackageUtils;

public class CommonUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.isConnected(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return PackageUtils.isAppInstalled(context, packageName);
    }
}

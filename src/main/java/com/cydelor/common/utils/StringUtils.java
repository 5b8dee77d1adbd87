/*
 * Emptiness check that treats null and zero-length text alike.
 */
package com.cydelor.common.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }
}

/*
 * Converts dp to pixels for the shop by passing the call straight to UIUtils.dp2px.
 */
package com.cydelor.shop.util;

import android.content.Context;

import com.cydelor.common.utils.UIUtils;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return UIUtils.dp2px(context, dp);
    }
}

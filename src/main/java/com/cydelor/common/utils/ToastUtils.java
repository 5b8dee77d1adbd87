/*
 * Long toasts pass Toast.LENGTH_LONG to the inherited showToast, with either a string resource id
 * or the text itself.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.cydelor.share.utils.ToastUtil;

/**
 * The share part's ToastUtil under this package's name (its short toasts are inherited), with the
 * long toasts added.
 */
public class ToastUtils extends ToastUtil {

    public static void showLongToast(Context context, int resId) {
        showToast(context, Toast.LENGTH_LONG, resId);
    }

    public static void showLongToast(Context context, String text) {
        showToast(context, Toast.LENGTH_LONG, text);
    }
}

/*
 * Shows toasts from a string or string resource, reusing one cached Toast so a new message
 * replaces the text on screen instead of stacking.
 */
package com.cydelor.share.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.WeakHashMap;

public class ToastUtil {
    /**
     * Weak-keyed cache that only ever holds the one shared toast, under a single fixed key.
     */
    private static WeakHashMap<String, Toast> sMapToast = new WeakHashMap<>();

    public static void showShortToast(Context context, String text) {
        showToast(context, Toast.LENGTH_SHORT, text);
    }

    public static void showShortToast(Context context, int resId) {
        String text = context.getString(resId);
        showToast(context, Toast.LENGTH_SHORT, text);
    }

    public static void showToast(Context context, int duration, int resId) {
        String str = context.getString(resId);
        showToast(context, duration, str);
    }

    /**
     * obj formats the text only when non-empty; the toast is created with the raw text, then
     * setText applies the formatted one, and it keeps the context of its first caller.
     */
    public static void showToast(Context context, int duration, String text, Object... obj) {
        // A single cached toast is reused so repeated messages replace each other
        Toast toast = sMapToast.get("");
        String textFormat = (obj == null || obj.length == 0) ? text : String.format(text, obj);
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
            sMapToast.put("", toast);
        }
        toast.setText(textFormat);
        toast.show();

    }
}

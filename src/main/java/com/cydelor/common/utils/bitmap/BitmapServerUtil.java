/*
 * Builds image-server URLs that ask for a fixed size, an optional format, or the screen width by
 * appending query parameters.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.UIUtils;

/**
 * Addresses of resized copies on the image server: the wanted size (and format) go into the query
 * of the image's URL as w, h and format. A server that ignores them serves the original.
 */
public class BitmapServerUtil {

    public enum Scale {
        C_100_100(100, 100),
        C_300_300(300, 300);

        final int width;
        final int height;

        Scale(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum Type {
        WEBP
    }

    public static String getResizeBitmapUri(String url, Scale scale, Type type) {
        String resized = appendQuery(url, "w=" + scale.width + "&h=" + scale.height);
        // With a null type only the size is added; e.g. C_100_100 with WEBP adds
        // w=100&h=100&format=webp.
        return type == null ? resized : appendQuery(resized, "format=" + type.name().toLowerCase());
    }

    /**
     * The copy as wide as the screen.
     */
    public static String getResizeBitmapUri(String url, Context context) {
        return appendQuery(url, "w=" + UIUtils.getScreenWidth(context));
    }

    private static String appendQuery(String url, String query) {
        // Empty text and anything not starting with http (https passes too) come back unchanged.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        // Uses & when the URL already has a query, ? otherwise.
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}

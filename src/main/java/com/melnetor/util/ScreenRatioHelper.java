/*
 * Keeps a static list of screen sizes treated as special and a bar flag that callers set and read;
 * isSpecialScreen compares a size against the list by exact width and height.
 */
package com.melnetor.util;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class ScreenRatioHelper {
    private static List<Point> mList = new ArrayList<>();
    static {
        mList.add(new Point(1440, 720)); //全面屏
    }

    private static boolean hasBar = false;
    public static boolean hasBar() {
        return hasBar;
    }

    public static void setHasBar(boolean _hasBar) {
        hasBar = _hasBar;
    }

    /**
     * Matches only exact x and y, so the swapped size 720 by 1440 does not match; a null point
     * returns false.
     */
    public static boolean isSpecialScreen(Point p) {
        if (p != null) {
            for (int i = 0; i < mList.size(); i++) {
                Point item = mList.get(i);
                if (p.x == item.x && p.y == item.y) {
                    return true;
                }
            }
        }

        return false;
    }
}

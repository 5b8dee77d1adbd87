/*
 * Caches the default display's pixel width and height in static fields, so callers can read them
 * later without a Context.
 */
package com.lanrovo.camerabase.utils;

import android.content.Context;
import android.view.WindowManager;

/**
 * 获取屏幕宽高工具类
 */
public class ScreenSizeUtil {

    private static int mWidth;
    private static int mHeight;

    //初始化屏幕宽高
    public static void initScreenSize(Context context) {
        // Must run before the getters, which return 0 until it has run.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWidth = wm.getDefaultDisplay().getWidth();
        mHeight = wm.getDefaultDisplay().getHeight();
    }

    //以像素为单位获取屏幕宽度
    public static int getScreenWidth() {
        return mWidth;
    }

    //以像素为单位获取屏幕高度
    public static int getScreenHeight() {
        return mHeight;
    }

}

/*
 * Caches the default display's width and height in pixels when initScreenSize runs; both getters
 * return 0 before that, and after a rotation they keep the old values until it is called again.
 */
package com.melnetor.util;

import android.content.Context;
import android.view.WindowManager;

public class ScreenSizeUtil {
    private static int mWidth;
    private static int mHeight;

    public static void initScreenSize(Context c){
        WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
        mWidth = wm.getDefaultDisplay().getWidth();
        mHeight = wm.getDefaultDisplay().getHeight();
    }
    
    public static int getScreenWidth(){
        return mWidth;
    }
    
    public static int getScreenHeight(){
        return mHeight;
    }
}

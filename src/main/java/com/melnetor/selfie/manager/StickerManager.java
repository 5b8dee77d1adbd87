/*
 * Holds the application context for the sticker code in one shared instance, set by init.
 */
package com.melnetor.selfie.manager;

import android.content.Context;

/**
 * The app's holder of the sticker part's context, set once at the app's start.
 */
public class StickerManager {
    private static final StickerManager sInstance = new StickerManager();

    private Context mContext;

    public static StickerManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Keeping the application context, rather than the one passed in, means the static
        // instance doesn't hold on to a screen.
        mContext = context.getApplicationContext();
    }
}

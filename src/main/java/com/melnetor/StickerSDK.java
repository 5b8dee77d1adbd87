/*
 * Initializes the media library, the debug flag and the sticker resource provider from one
 * context; call it once before any sticker work.
 */
package com.melnetor;

import android.content.Context;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.stickersdk.sticker.ResProvider;

public class StickerSDK {
    public static void init(Context context, boolean debug) {
        BZMedia.init(context, debug);
        DebugUtils.setDebug(debug);
        ResProvider.setContext(context);
    }
}

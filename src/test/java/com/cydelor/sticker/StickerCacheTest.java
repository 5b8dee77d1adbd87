/*
 * Two tests of the sticker start-up. The first initialises ObjectPool and the CacheUtil singleton
 * as if on a first start, waits for its background save, and checks the seeded stickers and scene
 * list. The second initialises StickerSDK and reads sticker frames through ResProvider. Native
 * graphics mode is used so that bitmaps are decoded to their real sizes.
 */
package com.cydelor.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.sticker.cache.CacheUtil;
import com.cydelor.sticker.server.response.Sticker;
import com.cydelor.stickersdk.sticker.ResProvider;
import com.melnetor.StickerSDK;
import com.melnetor.core.ObjectPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The sticker side of the app's start: the sticker cache seeded from the bundled lists, and the
 * sticker SDK that reads the sticker frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCacheTest {

    @Test
    public void theFirstStartSeedsTheStickerCacheFromTheBundledLists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ObjectPool.init(context);
        CacheUtil cache = CacheUtil.getInstance();
        // a first start reads this run's preferences, not those that an earlier test left in the singleton
        org.robolectric.util.ReflectionHelpers.setField(cache, "mPref", null);
        org.robolectric.util.ReflectionHelpers.setField(cache, "mPrefFlag", null);
        cache.init(context);
        // init saves on a thread named saveCacheUtil; joining it, for up to 5 s, keeps the asserts
        // from reading the cache before that save ends.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("saveCacheUtil".equals(t.getName())) {
                t.join(5000);
            }
        }
        List<Sticker> stickers = cache.defaultFakeStickers();
        // The bundled lists seed two stickers, 1001 stored under sticker/1001.bundle and 1002.
        assertEquals(2, stickers.size());
        assertEquals("sticker/1001.bundle", stickers.get(0).getResLocal());
        assertEquals(1002, stickers.get(1).getResId());
        assertTrue(cache.getSceneList().contains("\"sceneName\": \"Fun\""));
        // The sticker list asked for with -1000 must equal the one for 1.
        assertEquals(cache.getStickerList(-1000), cache.getStickerList(1));
    }

    @Test
    public void theStickerSdkReadsFramesAndStandsInForMissingOnes() {
        Context context = RuntimeEnvironment.getApplication();
        StickerSDK.init(context, false);
        ResProvider provider = new ResProvider();
        Bitmap frame = provider.getBitmapByPath("sticker/1001.bundle/Scene/hat/0.png");
        assertEquals(32, frame.getWidth());
        Bitmap missing = provider.getBitmapByPath("sticker/1001.bundle/Scene/hat/9.png");
        // A frame missing from the bundle comes back as a 1x1 bitmap, not null, so callers can
        // draw it without a check.
        assertEquals(1, missing.getWidth());
        assertEquals(1, missing.getHeight());
    }
}

/*
 * Checks that a sticker picked from the stamp list is stamped at the centre of the picture. The
 * first test uses a category named by the sticker_type extra. The second uses a pack the shop
 * preview hands back: the test drives the preview's use button and passes its result's
 * sticker_type on to the editor.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import best.sweet.selfie.host.BackendServer;

import com.melnetor.faceeditor.R;
import com.melnetor.selfie.editor.advance.EditorHarness;
import com.melnetor.shop.PreviewActivity;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorViewStampTest extends EditorHarness {
    @Test
    public void aStickerOfTheCategoryTheGalleryNamesIsStampedInTheMiddle() {
        open(0, "sticker_type", "Emojis");
        idle(2000);
        RecyclerView stamps = (RecyclerView) screen().findViewById(R.id.stamp_list);
        // Child 1 is the list's second cell, and clicking its frame picks that sticker.
        stamps.getChildAt(1).findViewById(R.id.filter_frame_fl).performClick();
        idle(200);
        confirm();
        assertEquals(1, EditorHistory.getInstance().getIndex());
        // (200, 150) is the centre of the 400 by 300 picture, and each channel may be off by 20.
        int p = step().getPixel(200, 150);
        assertEquals(70, Color.red(p), 20);
        assertEquals(160, Color.green(p), 20);
        assertEquals(240, Color.blue(p), 20);
        // The corner keeps the picture's red, so the sticker covers only the middle.
        assertEquals(RED, colorAt(step(), 40, 40));
    }

    @Test
    public void aPackDownloadedInTheShopIsACategoryWhoseStickerIsStamped() {
        BackendServer.reset();
        Intent push = new Intent("android.intent.action.selfie.shopdetail.preview").setPackage(context.getPackageName())
                .putExtra("packageCategoryId", 7).putExtra("packageId", 201).putExtra("extra_key_shop_from_push", true);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, push).setup().get();
        // The title view showing up means the preview's layout is in place.
        waitFor(() -> preview.findViewById(com.cydelor.shop.R.id.tv_preview_base_title) != null);
        TextView button = (TextView) preview.findViewById(com.cydelor.shop.R.id.tv_preview_base_describe);
        preview.findViewById(com.cydelor.shop.R.id.preview_use_ll).performClick();
        // Waits until the first click has turned the describe text to "Use it"; the second click
        // then sets the preview's result, which is read below.
        waitFor(() -> "Use it".equals(button.getText().toString()));
        preview.findViewById(com.cydelor.shop.R.id.preview_use_ll).performClick();

        open(0, "sticker_type", shadowOf(preview).getResultIntent().getStringExtra("sticker_type"));
        idle(2000);
        RecyclerView stamps = (RecyclerView) screen().findViewById(R.id.stamp_list);
        assertEquals(6, stamps.getAdapter().getItemCount());
        stamps.getChildAt(0).findViewById(R.id.filter_frame_fl).performClick();
        idle(200);
        confirm();
        int p = step().getPixel(200, 150);
        // The summed distance of the three channels from (0xff, 0xb7, 0x4d) must stay under 30,
        // and the pixel's hex is the failure message.
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - 0xff) + Math.abs(Color.green(p) - 0xb7) + Math.abs(Color.blue(p) - 0x4d) < 30);
    }
}

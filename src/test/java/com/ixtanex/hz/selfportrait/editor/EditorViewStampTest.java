/*
 * Robolectric tests that open the editor through the harness with a sticker category, tap a cell
 * of the stamp list, confirm, and check the resulting bitmap's pixels. One test first takes a pack
 * through the shop's preview so the category name comes from that activity's result, and another
 * taps the sticker's buttons on the display view through hand-made touch events.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * Native graphics, so bitmaps hold real pixels for getPixel to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorViewStampTest extends EditorHarness {
    @Test
    public void aStickerOfTheCategoryTheGalleryNamesIsStampedInTheMiddle() {
        open(0, "sticker_type", "Emojis");
        idle(2000);
        RecyclerView stamps = (RecyclerView) screen().findViewById(R.id.stamp_list);
        stamps.getChildAt(1).findViewById(R.id.filter_frame_fl).performClick();
        idle(200);
        confirm();
        assertEquals(1, EditorHistory.getInstance().getIndex());
        int p = step().getPixel(200, 150);
        assertEquals(70, Color.red(p), 20);
        assertEquals(160, Color.green(p), 20);
        assertEquals(240, Color.blue(p), 20);
        assertEquals(RED, colorAt(step(), 40, 40));
    }

    @Test
    public void aPackDownloadedInTheShopIsACategoryWhoseStickerIsStamped() {
        BackendServer.reset();
        Intent push = new Intent("android.intent.action.selfie.shopdetail.preview").setPackage(context.getPackageName())
                .putExtra("packageCategoryId", 7).putExtra("packageId", 201).putExtra("extra_key_shop_from_push", true);
        // setup() takes the preview through create, start and resume.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, push).setup().get();
        waitFor(() -> preview.findViewById(com.cydelor.shop.R.id.tv_preview_base_title) != null);
        TextView button = (TextView) preview.findViewById(com.cydelor.shop.R.id.tv_preview_base_describe);
        preview.findViewById(com.cydelor.shop.R.id.preview_use_ll).performClick();
        // The second click only happens once the button reads "Use it", that is once the first
        // click's download has ended.
        waitFor(() -> "Use it".equals(button.getText().toString()));
        preview.findViewById(com.cydelor.shop.R.id.preview_use_ll).performClick();

        // The preview's result names the category the editor opens.
        open(0, "sticker_type", shadowOf(preview).getResultIntent().getStringExtra("sticker_type"));
        idle(2000);
        RecyclerView stamps = (RecyclerView) screen().findViewById(R.id.stamp_list);
        // The downloaded category shows six stamps.
        assertEquals(6, stamps.getAdapter().getItemCount());
        stamps.getChildAt(0).findViewById(R.id.filter_frame_fl).performClick();
        idle(200);
        confirm();
        int p = step().getPixel(200, 150);
        // Passes when the summed absolute channel differences from (0xff, 0xb7, 0x4d) stay below
        // 30; the pixel's hex is the failure message.
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - 0xff) + Math.abs(Color.green(p) - 0xb7) + Math.abs(Color.blue(p) - 0x4d) < 30);
    }

    @Test
    public void aCopiedStickerHasButtonsOfItsOwn() {
        open(0, "sticker_type", "Emojis");
        idle(2000);
        RecyclerView stamps = (RecyclerView) screen().findViewById(R.id.stamp_list);
        stamps.getChildAt(1).findViewById(R.id.filter_frame_fl).performClick();
        idle(200);
        // The 64 px sticker is centred in the view: its copy button is at its top right corner,
        // and the copy lies 50 px further right and down, its delete button over the original.
        View display = screen().mDispView;
        // The sticker's top-left corner: half of the 64 px side is taken from the centre.
        float x = display.getWidth() / 2f - 32, y = display.getHeight() / 2f - 32;
        float[][] taps = {{x + 64, y}, {x + 50, y + 50}, {x + 50, y + 50}};
        for (float[] tap : taps) {
            // Down and up share the down time t, the up coming 50 ms later, so each pair reads as
            // a tap.
            long t = SystemClock.uptimeMillis();
            display.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tap[0], tap[1], 0));
            display.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, tap[0], tap[1], 0));
            idle(200);
        }
        // The copy is gone; the second tap there lands on the original's body, not on a delete
        // button.
        assertEquals(1, screen().editWidget.getStampCount());
        confirm();
        // The original sticker is still drawn after confirming.
        assertEquals(160, Color.green(step().getPixel(200, 150)), 20);
    }
}

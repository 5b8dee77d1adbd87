/*
 * Runs GuidelineFixedCropBlurActivity on a solid blue 1600 x 1200 PNG written to the cache before
 * each test. It passes the aspect ratio and size limits as extras and confirms the crop. The
 * result intent carries only a key, and ImageUtil.getCacheFile turns that key into the file that
 * is decoded and measured.
 */
package com.cydelor.editor.fixedcrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.editor.R;
import com.cydelor.editor.util.ImageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile screens' crop: square, at most 960 px, handed back as a cache key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuidelineFixedCropBlurActivityTest {
    private Context context;
    private Uri picture;

    @Before
    public void makePicture() throws IOException {
        context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        // A fresh file is written before every test, at the same path, profile.png.
        File file = new File(context.getCacheDir(), "profile.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = Uri.fromFile(file);
    }

    /**
     * Asks for a 1:1 crop of at most 960 x 960, saved as jpg. Tapping iv_blur_frame before confirm
     * is optional.
     */
    private Bitmap crop(boolean blurFrame) {
        Intent intent = new Intent(context, GuidelineFixedCropBlurActivity.class).setData(picture)
                .putExtra("aspectRatioX", 1).putExtra("aspectRatioY", 1)
                .putExtra("maxWidth", 960).putExtra("maxHeight", 960).putExtra("compressFormat", "jpg");
        Activity activity = Robolectric.buildActivity(GuidelineFixedCropBlurActivity.class, intent).setup().get();
        if (blurFrame) {
            activity.findViewById(R.id.iv_blur_frame).performClick();
        }
        activity.findViewById(R.id.editor_button_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String key = shadowOf(activity).getResultIntent().getStringExtra("crop_bitmap_key");
        return BitmapFactory.decodeFile(ImageUtil.getCacheFile(context, key).getPath());
    }

    @Test
    public void theSquareComesBackAsACacheFileOfAtMost960() {
        Bitmap cropped = crop(false);
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertEquals(true, cropped.getWidth() <= 960);
        // The crop with the blur frame must stay square as well.
        Bitmap framed = crop(true);
        assertEquals(framed.getWidth(), framed.getHeight());
    }

    @Test
    public void aWideBoxDraggedToTheBottomEdgeIsCutOut() {
        // the 1600 x 1200 picture loads as 1000 x 750, and its 16:9 box is 562.5 high
        Intent intent = new Intent(context, GuidelineFixedCropBlurActivity.class).setData(picture)
                .putExtra("aspectRatioX", 16).putExtra("aspectRatioY", 9)
                .putExtra("maxWidth", 1000).putExtra("maxHeight", 1000);
        Activity activity = Robolectric.buildActivity(GuidelineFixedCropBlurActivity.class, intent).setup().get();
        View box = activity.findViewById(R.id.civ_crop_view);
        // The drag starts from the centre of the crop view.
        float x = box.getWidth() / 2f, y = box.getHeight() / 2f;
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move of 5000 px is far past the picture's bottom edge, so the box must end up
        // clamped there.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + 5000, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + 5000, 0));
        activity.findViewById(R.id.editor_button_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String key = shadowOf(activity).getResultIntent().getStringExtra("crop_bitmap_key");
        Bitmap cropped = BitmapFactory.decodeFile(ImageUtil.getCacheFile(context, key).getPath());
        // Even at the bottom edge, the saved crop keeps the full 1000 px width.
        assertEquals(1000, cropped.getWidth());
    }
}

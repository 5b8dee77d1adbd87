/*
 * Drives the two GL-backed filter views inside a bare activity. The pre-editor view loads a JPEG
 * by Uri and takes a filter and a strength; save waits for the GL thread to write the file, whose
 * size follows the aspect. The camera view feeds preview frames to its face detector only while a
 * sticker is set. The test polls the view's public boundingBoxes and landmarks fields to see the
 * detector's answer.
 */
package com.melnetor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.cydelor.watermark.WatermarkFactory;
import com.melnetor.core.ObjectPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import best.sweet.selfie.host.AppHost;

/**
 * The pre-editor's filter view with its GL surface: a picture set by Uri, a filter, the watermark
 * and the save that waits for the GL thread. GL draws nothing here, so the saved pixels are blank;
 * the size and the file are the surface's work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterViewTest {

    @Test
    public void aPictureIsFilteredAndSavedAtItsAspect() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        best.sweet.selfie.host.AppHost.awaitStart();
        FilterFactory.init(activity);
        File source = new File(activity.getCacheDir(), "source.jpg");
        FileOutputStream out = new FileOutputStream(source);
        // The source is a blank 600 by 800 JPEG in the cache dir.
        Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        PreviewEditorFilterView view = new PreviewEditorFilterView(activity);
        activity.setContentView(view);
        view.setAspect(1.0f);
        assertTrue(view.setImage(Uri.fromFile(source)));
        view.setFilter(FilterFactory.getFilters().get(3), 0);
        view.setStrength(0.5f);
        // Runs the queued main-thread work so the image size and the surface's visibility are set
        // before they are read.
        AppHost.idle();
        assertEquals(600, view.getImageWidth());
        assertEquals(800, view.getImageHeight());
        assertEquals(View.VISIBLE, view.getFilterSurface().getVisibility());

        File saved = new File(activity.getCacheDir(), "saved.jpg");
        // Aspect 1.0 on a 600 by 800 source gives 600 by 600, as both the returned Point and the
        // decoded file show. The watermark passed is entry 1 of the list.
        Point size = view.save(saved.getPath(), WatermarkFactory.createWatermarkList().get(1));
        assertEquals(new Point(600, 600), size);
        Bitmap result = BitmapFactory.decodeStream(new FileInputStream(saved));
        assertEquals(600, result.getWidth());
        assertEquals(600, result.getHeight());
        // After the save, the view reports no unsaved change and still holds Warm as its filter.
        assertFalse(view.isModified());
        assertEquals("filters/basic/Warm", view.getFilter().getPath());
        view.onDestroy();
    }

    @Test
    public void framesGoToTheFaceDetectorWhileAStickerIsOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObjectPool.init(activity);
        CameraFilterView view = new CameraFilterView(activity);
        activity.setContentView(view);
        // Detection starts with no sticker set. The 300 ms sleep gives the detector time to act,
        // so a null boundingBoxes means it was never fed.
        view.startFaceDetect(0);
        byte[] frame = new byte[480 * 640 * 3 / 2];
        view.setImage(frame, 480, 640);
        Thread.sleep(300);
        // no sticker: the detector is left alone
        assertEquals(null, view.boundingBoxes);

        view.setStickerRes("sticker/1001.bundle", null);
        // Polls every 100 ms, at most 50 times (about 5 seconds), until the detector has posted a
        // result.
        for (int i = 0; i < 50 && view.boundingBoxes == null; i++) {
            view.setImage(frame, 480, 640);
            Thread.sleep(100);
        }
        // the stand-in tracker finds no face in the frame
        assertEquals(0, view.boundingBoxes.length);
        assertEquals(null, view.landmarks);
        view.onDestroy();
    }
}

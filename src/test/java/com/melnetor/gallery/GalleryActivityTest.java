/*
 * Opens the older gallery through the router with ACTION_PICK over a test media store holding one
 * photo. It taps that photo and checks that the activity sets RESULT_OK with the photo's file Uri.
 * The grid fills asynchronously, so the test waits for the holder at position 2 before tapping.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.melnetor.gallery.version2.GalleryLayoutEx;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.melnetor.selfie.route.Router;
import com.cydelor.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The older gallery (route "galleryold"), used as a picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    @Test
    public void returnsThePickedPhotoToThePicker() throws Exception {
        TestMediaStore.install();
        // TestMediaStore is installed before any photo is added and before the activity queries
        // it.
        File photo = TestMediaStore.addPhoto("DCIM/Camera", "a.jpg", Color.RED, 1578657600L);
        Intent intent = Router.getInstance().build("galleryold").getIntent(RuntimeEnvironment.getApplication())
                .setAction(Intent.ACTION_PICK);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        GalleryActivity activity = controller.get();
        RecyclerView grid = (RecyclerView) ((GalleryLayoutEx) activity.findViewById(R.id.layout_content_gallery)).getChildAt(0);
        // Position 2 is the photo, because the grid puts a date header and a camera tile first.
        TestMediaStore.idleUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);

        ((PhotoViewHolder) grid.findViewHolderForAdapterPosition(2)).photoView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(photo), shadowOf(activity).getResultIntent().getData());
        // The controller is driven through pause, stop and destroy so the activity does not
        // outlive the test.
        controller.pause().stop().destroy();
    }
}

/*
 * Fills a test media store with four photos and opens the collage maker as the home screen does.
 * It picks three photos from the grid, removes one from the bottom strip and picks another. It
 * then goes on to the collage page, checks the template and the cells, saves the collage and
 * follows the share screen's result back out. The test waits on the UI between steps because
 * loading and layout finish after the clicks.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.collage.Collage;
import com.melnetor.gallery.TestMediaStore;
import com.melnetor.gallery.version2.GalleryLayoutEx;
import com.melnetor.gallery.viewholder.PhotoViewHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The collage maker as the home screen opens it: pick photos, then the collage of a template with
 * as many cells, then save and share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryCollageActivityTest {
    /**
     * Kept in a field so tearDown can take the activity through pause, stop and destroy after the
     * test.
     */
    private ActivityController<GalleryCollageActivity> mController;

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    @Test
    public void makesACollageOfThePickedPhotosAndSharesIt() throws Exception {
        // as the application's onCreate does
        FreshConfig.reset();
        TestMediaStore.install();
        for (int i = 0; i < 4; i++) {
            // Four photos in one folder, with red levels 0, 60, 120 and 180 and timestamps rising
            // by one, so they sort in a known order.
            TestMediaStore.addPhoto("DCIM/Camera", i + ".jpg", Color.rgb(60 * i, 0, 0), 1578657600L + i);
        }
        mController = Robolectric.buildActivity(GalleryCollageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryCollageActivity.class)).setup();
        GalleryCollageActivity activity = mController.get();
        // The gallery's photo grid is the first child of its layout view.
        RecyclerView grid = (RecyclerView) ((GalleryLayoutEx) activity.findViewById(R.id.layout_content_gallery)).getChildAt(0);
        // Positions 1 to 4 are the four photos after the day header, so a holder at 4 means all
        // four are bound.
        TestMediaStore.idleUntil(() -> grid.findViewHolderForAdapterPosition(4) != null);

        // one day: its header, then the photos newest first; no camera tile here
        for (int position : new int[]{1, 2, 3}) {
            ((PhotoViewHolder) grid.findViewHolderForAdapterPosition(position)).photoView.performClick();
        }
        // Each pick adds a photo to the bottom strip, and the test waits until the strip has all
        // three.
        RecyclerView strip = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.layout_bottom_del_gallery)).getChildAt(0);
        TestMediaStore.idleUntil(() -> strip.getChildCount() == 3);
        // Clicking the first photo in the strip takes it out of the selection; the count still
        // reads 3 after a fourth pick below.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(com.cydelor.gallery.R.id.photoview).performClick();
        // The grid is awaited again because the removal can rebind its rows.
        TestMediaStore.idleUntil(() -> grid.findViewHolderForAdapterPosition(4) != null);
        ((PhotoViewHolder) grid.findViewHolderForAdapterPosition(4)).photoView.performClick();
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_select_num)).getText().toString());

        // The right button of the two-button bar goes on from picking to the collage page.
        activity.findViewById(R.id.two_btn_right).performClick();
        Collage collage = (Collage) activity.findViewById(R.id.collage_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_page).getVisibility());
        // Once the collage page shows, the gallery part no longer receives events.
        assertFalse(activity.mIsGalleryFragmentReceiveEvent);
        // Three photos get the grid3 template.
        assertEquals("grid3", collage.getTemplate().getTitle());
        // Cell regions come from the laid-out size, so the test waits until the collage has a
        // width.
        TestMediaStore.idleUntil(() -> collage.getWidth() > 0);
        RectF area = collage.getImageRegion();
        // Cell 0 is the top half of the image region: same left, top and right, with its bottom at
        // the region's vertical centre.
        assertEquals(new RectF(area.left, area.top, area.right, area.centerY()), collage.getCell(0).getRegion());
        for (int i = 0; i < 3; i++) {
            assertTrue(collage.getCell(i).getImage() != null);
        }

        activity.findViewById(R.id.collage_save).performClick();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.melnetor.share.ShareActivity", share.intent.getComponent().getClassName());
        assertEquals(3, share.intent.getIntExtra("shareActivityCallFromCollage", 0));
        File saved = new File(share.intent.getStringExtra("shareImagePath"));
        assertTrue(saved.length() > 0);
        // The saved file must be registered exactly once in the media store, under its own path.
        assertEquals(1, TestMediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getPath()));

        // The share screen's result names the home screen; the collage then finishes and passes
        // the same toback value on as its own result.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK,
                new Intent().putExtra("toback", "com.melnetor.selfie.MainActivity"));
        assertTrue(activity.isFinishing());
        assertEquals("com.melnetor.selfie.MainActivity", shadowOf(activity).getResultIntent().getStringExtra("toback"));
    }
}

/*
 * Tests BrowseImgActivity opened on one three-photo Camera folder. It checks that delete removes
 * the shown file and row and posts a DeleteImageEvent, that share starts the share page with the
 * shown path, and that edit posts a PhotoEvent and finishes. setUp fills the store and registers a
 * subscriber on the default EventBus. open builds the routed intent, starts the activity and waits
 * for the position label. tearDown needs the controller open created, so every test must call
 * open.
 */
package com.melnetor.gallery.imgbrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.melnetor.gallery.Style;
import com.melnetor.gallery.TestMediaStore;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.selfie.route.Router;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen browser as the gallery opens it (route "imagebrowse") on one folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseImgActivityTest {
    /**
     * Events in the order the bus delivered them. Each test reads index 0 as the first event its
     * action produced.
     */
    private final List<Object> mEvents = new ArrayList<>();
    private File mFirst;
    private File mSecond;
    private File mThird;

    public class Catcher {
        @Subscribe
        public void onDelete(DeleteImageEvent event) {
            mEvents.add(event);
        }

        @Subscribe
        public void onPhoto(PhotoEvent event) {
            mEvents.add(event);
        }
    }

    private final Catcher mCatcher = new Catcher();
    private ActivityController<BrowseImgActivity> mController;

    @Before
    public void setUp() throws Exception {
        TestMediaStore.install();
        // date_added rises from c to b to a, so newest-first order is a, b, c: index 1 shows b
        // (mSecond) and index 2 shows c (mThird).
        mThird = TestMediaStore.addPhoto("DCIM/Camera", "c.jpg", Color.RED, 1578657600L);
        mSecond = TestMediaStore.addPhoto("DCIM/Camera", "b.jpg", Color.GREEN, 1578657700L);
        mFirst = TestMediaStore.addPhoto("DCIM/Camera", "a.jpg", Color.BLUE, 1578657800L);
        EventBus.getDefault().register(mCatcher);
    }

    @After
    public void tearDown() {
        // Unregistered so the bus holds no reference to this test instance after it ends.
        EventBus.getDefault().unregister(mCatcher);
        mController.pause().stop().destroy();
    }

    private BrowseImgActivity open(int index) throws Exception {
        // img_list_dir carries the folder's bucket id, and index is the zero-based photo to show
        // first.
        Intent intent = Router.getInstance().build("imagebrowse")
                .putExtra("img_list_dir", TestMediaStore.bucketId(mFirst))
                .putExtra("index", index)
                .getIntent(RuntimeEnvironment.getApplication());
        mController = Robolectric.buildActivity(BrowseImgActivity.class, intent).setup();
        BrowseImgActivity activity = mController.get();
        TextView position = activity.findViewById(R.id.tv_image_position);
        // An empty label means the folder has not loaded yet. Any text means the pager has its
        // photos.
        TestMediaStore.idleUntil(() -> position.getText().length() > 0);
        return activity;
    }

    @Test
    public void deletesTheShownPhotoAndTellsTheGallery() throws Exception {
        BrowseImgActivity activity = open(1);
        TextView position = activity.findViewById(R.id.tv_image_position);
        // Index 1 is shown as the one-based position 2 of 3.
        assertEquals("2/3", position.getText().toString());

        activity.findViewById(R.id.ibtn_delete).performClick();
        // Delete first asks for confirmation. Nothing is removed until the dialog's confirm button
        // is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();

        // With b gone, the viewer stays at the second slot of the two remaining photos.
        TestMediaStore.idleUntil(() -> position.getText().toString().equals("2/2"));
        assertFalse(mSecond.exists());
        assertEquals(0, TestMediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mSecond.getPath()));
        assertTrue(mFirst.exists() && mThird.exists());
        DeleteImageEvent deleted = (DeleteImageEvent) mEvents.get(0);
        assertTrue(deleted.isBrowseActDeleteImg());
        // The event carries the deleted paths, and the first entry is the shown file.
        assertEquals(mSecond.getPath(), deleted.getDelStringArray()[0]);
    }

    @Test
    public void editHandsThePhotoToTheGalleryAndShareOpensTheSharePage() throws Exception {
        BrowseImgActivity activity = open(2);

        activity.findViewById(R.id.ibtn_share).performClick();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.melnetor.share.ShareActivity", share.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(mThird), share.intent.getData());
        assertEquals(mThird.getPath(), share.intent.getStringExtra("shareImagePath"));
        // Tags the share page's caller with the value the browser sends.
        assertEquals(5, share.intent.getIntExtra("shareActivityCallFromBrowseimage", 0));

        activity.findViewById(R.id.ibtn_editor).performClick();
        // Share posts no event, so the first event caught is the edit pick.
        PhotoEvent picked = (PhotoEvent) mEvents.get(0);
        assertEquals(Style.SINGLE, picked.getStyle());
        assertEquals(mThird.getPath(), picked.getPhotoInfo()._data);
        assertTrue(activity.isFinishing());
    }
}

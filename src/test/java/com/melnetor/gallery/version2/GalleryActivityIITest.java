/*
 * Tests GalleryActivityII opened by the "gallery" route over four photos in two folders on three
 * days. start builds the routed intent, sets up the activity and waits until the grid has an
 * adapter and a laid-out child. The tests then drive grid cells, the delete button and the folder
 * list through the GalleryLayoutEx fields, and read outcomes from started intents, files on disk
 * and media store rows. tearDown uses the controller from start, so every test must call it.
 */
package com.melnetor.gallery.version2;

import static com.melnetor.gallery.TestMediaStore.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnetor.gallery.TestMediaStore;
import com.melnetor.gallery.data.Type;
import com.melnetor.gallery.viewholder.CameraViewHolder;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.melnetor.selfie.route.Router;
import com.cydelor.gallery.R;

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
 * The gallery as the route "gallery" opens it, over photos of the media store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityIITest {
    /**
     * Seconds since the epoch, in the unit date_added uses.
     */
    private static final long JAN_10_2020 = 1578657600L;

    private File mOld;
    private File mNew;
    private File mNewer;
    private File mTrip;
    private ActivityController<GalleryActivityII> mController;

    @Before
    public void setUp() throws Exception {
        TestMediaStore.install();
        mOld = TestMediaStore.addPhoto("DCIM/Camera", "old.jpg", Color.RED, JAN_10_2020);
        // Cells expected in the full grid: 0 header, 1 camera, 2 newer, 3 new, 4 header, 5 trip, 6
        // header, 7 old, which is 8 in all.
        mNew = TestMediaStore.addPhoto("DCIM/Camera", "new.jpg", Color.GREEN, JAN_10_2020 + 2 * DAY);
        mNewer = TestMediaStore.addPhoto("DCIM/Camera", "newer.jpg", Color.BLUE, JAN_10_2020 + 2 * DAY + 60);
        mTrip = TestMediaStore.addPhoto("Pictures/Trip", "trip.jpg", Color.YELLOW, JAN_10_2020 + DAY);
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    private GalleryActivityII start(Intent extras) throws Exception {
        Intent intent = Router.getInstance().build("gallery").putExtras(extras).getIntent(RuntimeEnvironment.getApplication());
        // putExtras copies only extras, so the action that selects picker mode is set separately.
        intent.setAction(extras.getAction());
        mController = Robolectric.buildActivity(GalleryActivityII.class, intent).setup();
        final GalleryActivityII activity = mController.get();
        TestMediaStore.idleUntil(() -> grid(activity).getAdapter() != null && grid(activity).getChildCount() > 0);
        return activity;
    }

    private static GalleryLayoutEx layout(Activity activity) {
        return (GalleryLayoutEx) activity.findViewById(R.id.layout_content_gallery);
    }

    private static RecyclerView grid(Activity activity) {
        return layout(activity).photoRecyclerView;
    }

    /**
     * Reads view types for every adapter position, not only those on screen.
     */
    private static List<Integer> cellTypes(RecyclerView grid) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            types.add(grid.getAdapter().getItemViewType(i));
        }
        return types;
    }

    /**
     * Returns null if that position is not bound, and the cast fails if the cell is not a photo.
     */
    private static PhotoViewHolder photoCell(RecyclerView grid, int position) {
        return (PhotoViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void showsAllPhotosByDayAfterTheCameraTileAndAPickOpensTheEditor() throws Exception {
        // The mode value is not read by this test; the editor intent is expected to carry it on.
        GalleryActivityII activity = start(new Intent().putExtra("extra_switch_mode", 3));

        // newest day first: its header, the camera tile, its two photos; then one cell a day
        assertEquals(List.of(Type.TYPE_DATE, Type.TYPE_CAMERA, Type.TYPE_PHOTO, Type.TYPE_PHOTO,
                Type.TYPE_DATE, Type.TYPE_PHOTO, Type.TYPE_DATE, Type.TYPE_PHOTO), cellTypes(grid(activity)));
        assertEquals("All photos", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());

        // Position 3 is new.jpg, the older of the two photos on the newest day.
        photoCell(grid(activity), 3).photoView.performClick();

        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.melnetor.selfie.editor.advance.EditorActivity", editor.intent.getComponent().getClassName());
        assertEquals(101, editor.requestCode);
        assertEquals(Uri.fromFile(mNew), editor.intent.getData());
        // The mode the gallery was opened with is carried to the editor.
        assertEquals(3, editor.intent.getIntExtra("extra_switch_mode", 0));
        assertEquals(4, editor.intent.getIntExtra("shareActivityCallFromBrowse", 0));
    }

    @Test
    public void aPickerGetsThePhotoTakenWithTheCameraTile() throws Exception {
        GalleryActivityII activity = start(new Intent(Intent.ACTION_GET_CONTENT));

        ((CameraViewHolder) grid(activity).findViewHolderForAdapterPosition(1)).itemView.performClick();

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(258, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is asked to write a new IMG_ file with a numeric name in DCIM/Camera.
        assertTrue(output.getPath().matches(".*/DCIM/Camera/IMG_\\d+\\.jpg"));

        // Simulates the camera returning OK. The picker then finishes and returns the output URI
        // as its result data.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(output, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void deletesTheSelectedPhotosFilesAndRows() throws Exception {
        GalleryActivityII activity = start(new Intent());
        RecyclerView grid = grid(activity);

        // A long click enters selection mode with this cell (newer) chosen and shows the delete
        // button, which the next step waits for.
        photoCell(grid, 2).photoView.performLongClick();
        TestMediaStore.idleUntil(() -> layout(activity).deleteButton.getVisibility() == View.VISIBLE);
        // A plain click in selection mode adds trip, in a different folder, to the selection.
        photoCell(grid, 5).photoView.performClick();
        layout(activity).deleteButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alter_dialog_confirm).performClick();

        TestMediaStore.idleUntil(() -> !mNewer.exists() && !mTrip.exists());
        assertEquals(0, TestMediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mNewer.getPath()));
        assertEquals(0, TestMediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mTrip.getPath()));
        assertTrue(mNew.exists() && mOld.exists());
        // Trip's day header disappears once its only photo is gone, leaving header, camera, new,
        // header, old.
        assertEquals(List.of(Type.TYPE_DATE, Type.TYPE_CAMERA, Type.TYPE_PHOTO, Type.TYPE_DATE, Type.TYPE_PHOTO),
                cellTypes(grid));
    }

    @Test
    public void confirmingADeleteWithNothingChosenDeletesNothing() throws Exception {
        GalleryActivityII activity = start(new Intent());
        RecyclerView grid = grid(activity);

        photoCell(grid, 2).photoView.performLongClick();
        TestMediaStore.idleUntil(() -> layout(activity).deleteButton.getVisibility() == View.VISIBLE);
        // Clicking the chosen cell again unchooses it, leaving nothing selected when delete is
        // confirmed.
        photoCell(grid, 2).photoView.performClick();
        layout(activity).deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();

        // All 8 cells remain and no file is removed.
        TestMediaStore.idleUntil(() -> grid.getAdapter().getItemCount() == 8);
        assertTrue(mOld.exists() && mNew.exists() && mNewer.exists() && mTrip.exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchesToTheFolderTappedInTheFolderList() throws Exception {
        GalleryActivityII activity = start(new Intent());
        GalleryLayoutEx layout = layout(activity);

        // Opens the folder list, which has three rows: the all-photos entry plus Camera and Trip.
        activity.findViewById(R.id.top_other_bucket).performClick();
        TestMediaStore.idleUntil(() -> layout.folderRecyclerView.getChildCount() == 3);
        assertEquals(GalleryLayoutEx.TYPE_PHOTO_FOLDER, layout.getType());
        List<String> folders = new ArrayList<>();
        View trip = null;
        for (int i = 0; i < layout.folderRecyclerView.getChildCount(); i++) {
            View row = layout.folderRecyclerView.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tv_foldername)).getText().toString();
            folders.add(name + " " + ((TextView) row.findViewById(R.id.tv_photonum)).getText());
            // Keeps the Trip row so it can be tapped after the loop.
            trip = name.equals("Trip") ? row : trip;
        }
        assertEquals(List.of("All photos 4", "Camera 3", "Trip 1"), folders);

        trip.performClick();
        // The Trip grid has 3 cells: its day header, the camera tile (still shown for a single
        // folder) and its photo.
        TestMediaStore.idleUntil(() -> grid(activity).getAdapter().getItemCount() == 3);
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        assertEquals(List.of(Type.TYPE_DATE, Type.TYPE_CAMERA, Type.TYPE_PHOTO), cellTypes(grid(activity)));
        assertNotNull(photoCell(grid(activity), 2));
        assertFalse(activity.isFinishing());
    }
}

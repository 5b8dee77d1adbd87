/*
 * Drives the pre-editor under Robolectric as the gallery opens it for a camera shot. A 480 × 640
 * JPEG written to DCIM/Test is routed in, and the test waits until the filter view reports its
 * size. It then presses share, save or edit and checks where the picture went. Saving writes an
 * IMG_ file to DCIM/Camera with a media store row. A capture request also writes to the Uris in
 * AppConfig's return list. Too little storage saves nothing, and a cancelled edit deletes the copy
 * made for it. TestMediaStore.idleUntil is the wait between each action and its check.
 */
package com.melnetor.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cydelor.shop.extension.model.ResourceUtil;
import com.melnetor.core.ObjectPool;
import com.melnetor.filter.FilterFactory;
import com.melnetor.gallery.TestMediaStore;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.ScreenSizeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import best.sweet.selfie.R;
import best.sweet.selfie.host.AppHost;

/**
 * The pre-editor as the gallery opens it for a picture of the camera's: the picture that the
 * test makes is saved where CameraUtil says, added to the media store and handed to the share
 * page; started for another app's capture request it goes back to the Uris that app gave.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreEditorActivityTest {

    /**
     * The application, shared by startApp and the helpers.
     */
    private Application mApp;

    @Before
    public void startApp() {
        mApp = RuntimeEnvironment.getApplication();
        // The media store is installed before each test, so saved rows can be counted.
        TestMediaStore.install();
        // what the Application does at start for these screens
        ObjectPool.init(mApp);
        com.melnetor.selfie.FreshConfig.reset();
        ScreenSizeUtil.initScreenSize(mApp);
        best.sweet.selfie.host.AppHost.awaitStart();
        FilterFactory.init(mApp);
        ResourceUtil.init(mApp);
        // a card with 1 GB free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 << 20 blocks in all and 1 << 18 free; at 4 KB a block the free part is 2^18 × 4096 =
        // 2^30 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
    }

    private Uri picture() throws Exception {
        // A fixed path in DCIM/Test, apart from DCIM/Camera where saves go, so the storage test's
        // empty-folder check does not see the source.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Test/shot.jpg");
        file.getParentFile().mkdirs();
        // The picture is 480 × 640, portrait; the share and capture tests expect the same sizes
        // back.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The pre-editor as the gallery's openPhotoEditor starts it, once its picture is loaded. */
    private PreEditorActivity openFromGallery(Intent extras) throws Exception {
        // The caller's extras go in first; the data and the two flags set after them override any
        // extras with the same keys.
        Intent intent = Router.getInstance().build("preedit")
                .putExtras(extras)
                .setData(picture())
                .putExtra("isFromCamera", true)
                .putExtra("shareActivityCallFromGallery", 4)
                .getIntent(mApp);
        final PreEditorActivity activity = AppHost.start(intent);
        // The picture counts as loaded once the filter view reports a width above 0.
        TestMediaStore.idleUntil(() -> activity.mFilterView.getImageWidth() > 0);
        return activity;
    }

    private static ShadowActivity.IntentForResult nextStarted(final PreEditorActivity activity) throws Exception {
        // A one-slot array lets the lambda, which can only capture effectively final locals, hand
        // back what it found.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestMediaStore.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    @Test
    public void shareSavesThePictureAndOpensTheSharePage() throws Exception {
        PreEditorActivity activity = openFromGallery(new Intent());
        activity.findViewById(R.id.pre_edit_share).performClick();
        ShadowActivity.IntentForResult share = nextStarted(activity);

        assertEquals("com.melnetor.share.ShareActivity", share.intent.getComponent().getClassName());
        assertEquals(PreEditorActivity.REQUEST_CODE_SHARE, share.requestCode);
        String path = share.intent.getStringExtra("shareImagePath");
        File saved = new File(path);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
                saved.getParentFile());
        // The name must be IMG_, then eight digits, an underscore, six digits and .jpg.
        assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(Uri.fromFile(saved), share.intent.getData());
        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(saved));
        // The saved picture has the test picture's 480 × 640, so the save keeps its size.
        assertEquals(480, bitmap.getWidth());
        assertEquals(640, bitmap.getHeight());
        // Exactly one media store row must exist for the saved path.
        assertEquals(1, TestMediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path));
    }

    @Test
    public void aCaptureRequestGetsThePictureAtItsUris() throws Exception {
        Uri output = Uri.parse("content://com.example.asker/picture");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Bytes the activity writes to the asker's Uri land in this buffer, so they can be decoded
        // below.
        shadowOf(mApp.getContentResolver()).registerOutputStream(output, written);
        // Cleared first so that this Uri is the only entry in the shared return list.
        AppConfig.getInstance().clearReturnUri();
        AppConfig.getInstance().addReturnUri(output);
        PreEditorActivity activity = openFromGallery(new Intent().putExtra("camera_start_from_what_intent", true));
        // a capture request offers no edit or share
        assertFalse(activity.findViewById(R.id.pre_edit_share).isShown());

        activity.findViewById(R.id.pre_edit_save).performClick();
        TestMediaStore.idleUntil(activity::isFinishing);
        // -1 is RESULT_OK.
        assertEquals(-1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String path = result.getStringExtra("send_path");
        assertEquals(1, TestMediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path));
        // The result's data points into the external images table, not at the asker's Uri.
        assertTrue(result.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        Bitmap returned = BitmapFactory.decodeStream(new ByteArrayInputStream(written.toByteArray()));
        assertEquals(480, returned.getWidth());
        // The bytes written to the asker decode to the original 480 × 640.
        assertEquals(640, returned.getHeight());
    }

    @Test
    public void withoutRoomOnStorageNothingIsSaved() throws Exception {
        PreEditorActivity activity = openFromGallery(new Intent());
        // 4 MB left
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1024, 1024);
        activity.findViewById(R.id.pre_edit_share).performClick();
        TestMediaStore.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(mApp.getString(R.string.save_failed_tips), ShadowToast.getTextOfLatestToast());
        // No share page was started after the failed save.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        // The folder may not exist at all, so null counts as empty too.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void anEditLeftWithoutResultRemovesTheSavedPicture() throws Exception {
        PreEditorActivity activity = openFromGallery(new Intent());
        activity.findViewById(R.id.pre_edit_edit).performClick();
        ShadowActivity.IntentForResult edit = nextStarted(activity);
        assertEquals(PreEditorActivity.REQUEST_CODE_EDIT, edit.requestCode);
        File saved = new File(edit.intent.getData().getPath());
        // Opening the editor first saves the picture and hands that file over as the intent's
        // data.
        assertTrue(saved.exists());

        // the editor answers "cancelled" with data: the picture saved for it goes again
        shadowOf(activity).receiveResult(edit.intent, android.app.Activity.RESULT_CANCELED, new Intent());
        assertFalse("the saved picture stays", saved.exists());
        // The saved Uri is cleared together with the file.
        assertNull(activity.mSaveUri);
    }
}

/*
 * Drives the camera activity end to end under Robolectric on a 360 × 640 dp xhdpi screen. A shadow
 * camera supplies a phone's size lists and hands back a JPEG when the shutter fires. Each test
 * starts the activity through AppHost, waits for the preview, feeds NV21-sized frames and then
 * checks where the shot leads: the pre-editor request and its extras, the original in the gallery,
 * a result for a capture request, merged video segments, the storage dialog on a full card, or a
 * fast selfie saved straight to DCIM/Camera. The helpers poll with AppHost.idle and short sleeps,
 * because the camera opens on its own thread and the results arrive later.
 */
package com.melnetor.selfie.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydelor.sticker.cache.CacheUtil;
import com.melnetor.StickerSDK;
import com.melnetor.core.ObjectPool;
import com.melnetor.filter.FilterFactory;
import com.melnetor.gallery.TestMediaStore;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.ScreenSizeUtil;
import com.melnetor.view.StorageDialog;
import com.melnetor.util.BitmapSaveUtil;
import com.cydelor.stickersdk.sticker.CameraStickerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import best.sweet.selfie.R;
import best.sweet.selfie.host.AppHost;

/**
 * The camera screen as the home page and the galleries open it, on Robolectric's camera with the
 * sizes of a phone; the test hands in the preview frames and the camera's JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = CameraActivityTest.PhoneCamera.class)
public class CameraActivityTest {

    /** Robolectric's camera with a phone's sizes, whose shutter gives a real JPEG. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * Becomes true once the size lists have been written into the parameters, so they are
         * added on the first call only and later calls do not write them again.
         */
        private boolean mSized;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters params = super.getParameters();
            if (!mSized) {
                mSized = true;
                // The activity picks its preview from this list; four of the five sizes are 4:3,
                // and 1920 × 1080 is the one that is not.
                params.set("preview-size-values", "1920x1080,1280x960,1280x720,960x720,640x480");
                // The tests expect 1600 × 1200 from this list, the narrowest size that is at least
                // 1600 wide; 1920 × 1080 is the only size here that is not 4:3.
                params.set("picture-size-values", "4000x3000,2048x1536,1600x1200,1280x960,1920x1080");
            }
            return params;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // like a camera that turns the pixels by the rotation it was set
            Camera.Size size = getParameters().getPictureSize();
            // For the front camera the rotation is 270, and 270 % 180 == 90, so a 1600 × 1200
            // picture comes out as a 1200 × 1600 JPEG, which is the width the gallery tests
            // assert.
            boolean turned = getParameters().getInt("rotation") % 180 == 90;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(turned ? size.height : size.width, turned ? size.width : size.height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 80, out);
            // Only the jpeg callback is called, synchronously and with a null camera; the shutter,
            // raw and postview callbacks are ignored.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Before
    public void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the camera, audio and storage permissions up front, so the activity never has to
        // ask for them during a test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // The back camera is registered as id 0 and the front camera as id 1; the tests check
        // opened ids against these.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front sensor's 270 is what the first test expects as the picture rotation, and it is
        // the value that makes the shadow's JPEG come out turned.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // what the Application does at start for the camera
        ObjectPool.init(app);
        // each test is a new process, so AppConfig starts again too
        com.melnetor.selfie.FreshConfig.reset();
        ScreenSizeUtil.initScreenSize(app);
        // Sticker effects start off here; the sticker test turns them on and back off in its
        // finally.
        StickerSDK.init(app, false);
        best.sweet.selfie.host.AppHost.awaitStart();
        FilterFactory.init(app);
        CacheUtil.getInstance().init(app);
    }

    /** Lets the camera open on its thread and the preview start on the main thread. */
    private static Camera waitForPreview(CameraActivity activity) throws InterruptedException {
        CameraControlView view = (CameraControlView) activity.findViewById(R.id.camera_control_view);
        // At most 200 rounds of 20 ms, about four seconds; each round first calls AppHost.idle
        // before checking.
        for (int i = 0; i < 200; i++) {
            AppHost.idle();
            // The camera device is null until the open has finished, so it is checked before its
            // camera is asked whether it is previewing.
            if (view.getCameraDevice() != null && shadowOf(view.getCameraDevice().getCamera()).isPreviewing()) {
                return view.getCameraDevice().getCamera();
            }
            Thread.sleep(20);
        }
        // Reached only if no round found a previewing camera, which fails the test with a readable
        // message.
        throw new AssertionError("the preview did not start");
    }

    @Test
    public void aShotGoesToThePreEditorWithTheCamerasEffects() throws Exception {
        // Started the way the home page opens it, with the from-home flag set.
        CameraActivity activity = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .setAction(Intent.ACTION_MAIN).putExtra("from_home_to_camera", true));
        Camera camera = waitForPreview(activity);
        Camera.Parameters params = camera.getParameters();
        // the front camera, the 4:3 preview size at most the screen's width high, the picture
        // size at least 1600 wide on a screen wider than 480
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera_flash).getVisibility());
        // The screen is 360 dp at xhdpi, so 720 px wide; 1280 × 960 is higher than 720, so 960 ×
        // 720 is the 4:3 size taken.
        assertEquals(960, params.getPreviewSize().width);
        assertEquals(720, params.getPreviewSize().height);
        // 720 px is wider than 480, so the picture must be at least 1600 wide, and of the 4:3
        // sizes 1600 × 1200 is taken.
        assertEquals(1600, params.getPictureSize().width);

        // One NV21 frame for 960 × 720 at 12 bits a pixel: 960 × 720 × 3 / 2 = 1,036,800 bytes.
        byte[] frame = new byte[960 * 720 * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        activity.findViewById(R.id.camera_shutter).performClick();
        ShadowActivity.IntentForResult preedit = waitForPreEditor(activity);
        assertEquals("com.melnetor.selfie.editor.PreEditorActivity", preedit.intent.getComponent().getClassName());
        assertEquals(CameraActivity.REQUEST_PREEDIT, preedit.requestCode);
        // The shot was written to a file whose path is the intent's data, and that file must not
        // be empty.
        assertTrue(new File(preedit.intent.getData().getPath()).length() > 0);
        assertEquals(1, preedit.intent.getIntExtra("cameraId", -1));
        // 0.75 is 1200 / 1600 (or 720 / 960), the 3:4 of an upright shot.
        assertEquals(0.75f, preedit.intent.getFloatExtra("aspect", 0), 0.01f);
        assertTrue(preedit.intent.getBooleanExtra("isFromCamera", false));
        // with the phone held upright the front camera's picture is turned by its sensor's angle
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(1, info);
        // The rotation parameter must equal the front sensor's 270, the same value the shadow uses
        // to decide whether to turn its JPEG.
        assertEquals(info.orientation, camera.getParameters().getInt("rotation"));
    }

    private static ShadowActivity.IntentForResult waitForPreEditor(CameraActivity activity) throws InterruptedException {
        ShadowActivity.IntentForResult preedit = null;
        // Polls the activities started for result for about four seconds and stops at the first
        // one found; if none is found, the assertion below fails the test here.
        for (int i = 0; i < 200 && preedit == null; i++) {
            AppHost.idle();
            preedit = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(20);
        }
        assertNotNull(preedit);
        return preedit;
    }

    /** How often a sticker program was given the sticker, from its debug log. */
    private static int stickerLoads(String res) {
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StickerProgram")) {
            // Counts only lines that begin with this sticker's directory, so log lines about other
            // stickers are not added.
            loads += item.msg.startsWith("currStickDir = " + res) ? 1 : 0;
        }
        return loads;
    }

    @Test
    public void aShotWithAStickerReachesThePreEditorWithTheStickerDrawnIn() throws Exception {
        // Turns sticker effects on for this test only; the finally restores the off state that
        // startApp sets, even when an assertion fails.
        StickerSDK.init(RuntimeEnvironment.getApplication(), true);
        try {
            CameraActivity activity = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                    .setAction(Intent.ACTION_MAIN));
            Camera camera = waitForPreview(activity);
            activity.findViewById(R.id.camera_sticker).performClick();
            TextView tip = (TextView) activity.findViewById(R.id.camera_tip);
            // the preview shows the sticker once it asks for a face
            for (int i = 0; i < 200 && tip.getText().length() == 0; i++) {
                // Keeps feeding empty preview frames, for up to 200 rounds, until the tip shows
                // any text.
                shadowOf(camera).invokePreviewCallback(new byte[960 * 720 * 3 / 2]);
                AppHost.idle();
                Thread.sleep(20);
            }
            assertEquals("Show your face", tip.getText().toString());
            // Taken before the shot, so the assertion after it sees exactly one more load: the
            // capture's own engine loading the sticker.
            int loads = stickerLoads("sticker/1001.bundle");
            activity.findViewById(R.id.camera_shutter).performClick();
            ShadowActivity.IntentForResult preedit = waitForPreEditor(activity);
            // the picture's own engine was given the sticker, and the pre-editor adds no effects again
            assertEquals(loads + 1, stickerLoads("sticker/1001.bundle"));
            assertTrue(preedit.intent.getBooleanExtra("capture_frame", false));
            assertTrue(new File(preedit.intent.getData().getPath()).length() > 0);
        } finally {
            StickerSDK.init(RuntimeEnvironment.getApplication(), false);
        }
    }

    @Test
    public void keepTheOriginalPhotoAddsTheCamerasPictureToTheGallery() throws Exception {
        // Installs the test media store so that galleryImages can read its rows.
        TestMediaStore.install();
        CameraActivity activity = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .setAction(Intent.ACTION_MAIN));
        waitForPreview(activity);
        activity.findViewById(R.id.camera_shutter).performClick();
        ShadowActivity.IntentForResult preedit = waitForPreEditor(activity);
        // With the keep-original setting off, the first shot adds nothing to the gallery.
        assertEquals(0, galleryImages().size());

        // back from the pre-editor, with the setting on
        shadowOf(activity).receiveResult(preedit.intent, android.app.Activity.RESULT_CANCELED, null);
        AppConfig.getInstance().setPreferenceBooleanValue(AppConfig.SP_KEY_SAVE_ORIGIN, true);
        // The test waits for the preview again after coming back from the pre-editor, before
        // taking the second shot.
        waitForPreview(activity);
        activity.findViewById(R.id.camera_shutter).performClick();
        waitForPreEditor(activity);
        List<String> images = galleryImages();
        assertEquals(1, images.size());
        File original = new File(images.get(0));
        assertEquals(new File(BitmapSaveUtil.DCIM, "Camera"), original.getParentFile());
        // 1200 is the front camera's 1600 × 1200 picture turned by 270, so the kept original is
        // the camera's turned JPEG.
        assertEquals(1200, BitmapFactory.decodeFile(original.getPath()).getWidth());
        // the gallery folder as the other tests expect it
        original.delete();
    }

    private static List<String> galleryImages() {
        List<String> paths = new ArrayList<String>();
        // Reads the DATA column, which holds the file path, of every row under the external images
        // Uri; the cursor is closed after all rows are read.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        while (c.moveToNext()) {
            paths.add(c.getString(0));
        }
        c.close();
        return paths;
    }

    @Test
    public void aCaptureRequestReturnsThePictureToTheCaller() throws Exception {
        // A caller's output file in the cache directory; the intent carries only EXTRA_OUTPUT and
        // has no action.
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
        CameraActivity activity = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
        waitForPreview(activity);
        // The activity puts the output Uri first in the shared return list, which the pre-editor
        // reads when it saves.
        assertEquals(Uri.fromFile(output), AppConfig.getInstance().getReturnUriList().get(0));
        activity.findViewById(R.id.camera_shutter).performClick();
        ShadowActivity.IntentForResult preedit = waitForPreEditor(activity);
        // The pre-editor is told that the shot answers a capture request.
        assertTrue(preedit.intent.getBooleanExtra("camera_start_from_what_intent", false));

        // the pre-editor saved the picture at the output and answers OK
        shadowOf(activity).receiveResult(preedit.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The caller gets back its own output Uri, not the media store Uri that the pre-editor
        // returned.
        assertEquals(Uri.fromFile(output), shadowOf(activity).getResultIntent().getData());
    }

    private static MotionEvent up() {
        long now = SystemClock.uptimeMillis();
        // A touch-up at (10, 10), with down time and event time both now and no meta state, used
        // to release the shutter after a long press.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0);
    }

    @Test
    public void holdingTheShutterRecordsSegmentsThatAreMergedIntoAVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with all 100000 blocks free, so the space check passes for recording.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        CameraActivity activity = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .setAction(Intent.ACTION_MAIN).putExtra("from_home_to_camera", true));
        Camera camera = waitForPreview(activity);
        byte[] frame = new byte[960 * 720 * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        View shutter = activity.findViewById(R.id.camera_shutter);

        // Records two segments; at the end of each round the done button is hidden again, so the
        // wait in the next round sees it appear for the second segment.
        for (int segment = 0; segment < 2; segment++) {
            shutter.performLongClick();
            shadowOf(camera).invokePreviewCallback(frame);
            // Holds the shutter for more than a second, so each segment counts at least one
            // second.
            Thread.sleep(1100);
            shadowOf(camera).invokePreviewCallback(frame);
            shutter.dispatchTouchEvent(up());
            for (int i = 0; i < 100 && activity.findViewById(R.id.camera_video_done).getVisibility() != View.VISIBLE; i++) {
                AppHost.idle();
                Thread.sleep(20);
            }
            activity.findViewById(R.id.camera_video_done).setVisibility(View.INVISIBLE);
        }
        activity.findViewById(R.id.camera_video_done).performClick();
        String toast = null;
        // Polls for any toast for about two seconds after pressing done.
        for (int i = 0; i < 100 && toast == null; i++) {
            AppHost.idle();
            toast = ShadowToast.getTextOfLatestToast();
            Thread.sleep(20);
        }
        // both segments' length, each held more than a second
        assertTrue(toast, Integer.parseInt(toast.replaceAll("\\D", "")) >= 2);
        // The recordings live in the "video" folder of the activity's cache directory.
        File[] videos = new File(activity.getCacheDir(), "video").listFiles();
        // two segments and their merge, which holds both
        assertEquals(3, videos.length);
        long merged = 0;
        long segments = 0;
        for (File f : videos) {
            merged = Math.max(merged, f.length());
            segments += f.length();
        }
        // The merge is the largest file and holds both segments, so the total minus it equals it:
        // with segments of 300 and 500 bytes, 300 + 500 + 800 − 800 = 800.
        assertEquals(segments - merged, merged);
    }

    @Test
    public void aFullCardShowsTheStorageDialogInsteadOfRecording() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only one block is free and available, so the space check fails when recording is asked
        // for.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1, 1);
        CameraActivity activity = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .setAction(Intent.ACTION_MAIN));
        Camera camera = waitForPreview(activity);
        shadowOf(camera).invokePreviewCallback(new byte[960 * 720 * 3 / 2]);
        activity.findViewById(R.id.camera_shutter).performLongClick();
        AppHost.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof StorageDialog);
        // No recording started, so its progress bar stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.camera_record_progress).getVisibility());
    }

    @Test
    public void aFastSelfieIsRenderedWithItsStickerStraightIntoTheGallery() throws Exception {
        // With fast selfie on, a shot is saved without the pre-editor, as the empty next-started
        // check at the end confirms.
        AppConfig.getInstance().setPreferenceBooleanValue(AppConfig.SP_KEY_SET_FASTSELFIE, true);
        CameraActivity activity = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .setAction(Intent.ACTION_MAIN));
        Camera camera = waitForPreview(activity);
        activity.findViewById(R.id.camera_sticker).performClick();
        // The preview frame is fed after the sticker has been chosen.
        shadowOf(camera).invokePreviewCallback(new byte[960 * 720 * 3 / 2]);
        activity.findViewById(R.id.camera_shutter).performClick();
        String toast = null;
        for (int i = 0; i < 200 && toast == null; i++) {
            AppHost.idle();
            toast = ShadowToast.getTextOfLatestToast();
            Thread.sleep(20);
        }
        assertEquals("Picture saved", toast);
        // DCIM/Camera must hold exactly this one picture; that is why the original-keeping test
        // deletes its file.
        File[] saved = new File(BitmapSaveUtil.DCIM, "Camera").listFiles();
        assertEquals(1, saved.length);
        // the 1600 x 1200 shot at the preview's 3:4, upright
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(1200, picture.getWidth());
        assertEquals(1600, picture.getHeight());
        // The chosen sticker stays selected after the save.
        assertEquals("sticker/1001.bundle", CameraStickerManager.getInstance().getCurrentStickerRes());
        // the camera opens again for the next shot
        waitForPreview(activity);
        // Nothing was started, so the save did not go through the pre-editor.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Opens the makeup camera through AppHost with a makeup pack extra, creates the preview surface by
 * hand so the camera opens, presses the shutter and checks the intent sent to the makeup screen,
 * then presses the gallery button. JpegCamera takes over the shadow camera's takePicture so the
 * shutter yields a real JPEG at once, which lets the test decode the saved file. setUp must
 * register both cameras before the activity opens one.
 */
package com.melnetor.selfie.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melnetor.selfie.AppConfig;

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
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import best.sweet.selfie.R;
import best.sweet.selfie.host.AppHost;

/**
 * The makeup camera as the shop opens it for a makeup pack: its shot goes to the makeup screen
 * with the pack, its gallery button to the gallery's makeup pick.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MKCameraActivityTest.JpegCamera.class)
public class MKCameraActivityTest {

    /** Robolectric's camera, whose shutter gives a real 480 x 640 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Only the jpeg callback is called, synchronously and with a null camera; the shutter and
         * raw callbacks never run, so the picture path sees the bytes before the click returns.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank 480 x 640 bitmap at JPEG quality 80; only its size is checked later.
            Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Id 0 is the back camera at orientation 90 and id 1 the front at 270; the check that id 1
        // opened first rests on this numbering.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Reset after the cameras are registered, so the mirror setting read in the test is this
        // run's value.
        com.melnetor.selfie.FreshConfig.reset();
    }

    @Test
    public void theShotGoesToTheMakeupScreenWithThePack() throws Exception {
        // as MainActivity starts what the shop's "use" hands back
        MKCameraActivity activity = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MKCameraActivity.class)
                .putExtra("makeup_resfolder_name", "makeup_rose"));
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.mk_camera_preview);
        // Robolectric creates no surface itself, so each callback the activity registered gets
        // surfaceCreated by hand, which is what leads the activity to open a camera.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview))
                .getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the front camera first
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The click reaches JpegCamera.takePicture directly, so the start is already queued
        // without idling.
        activity.findViewById(R.id.mk_camera_shutter).performClick();
        ShadowActivity.IntentForResult makeup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MakeupActivity.class.getName(), makeup.intent.getComponent().getClassName());
        assertEquals(MKCameraActivity.REQUEST_CODE_MAKEUP, makeup.requestCode);
        assertEquals(MakeupActivity.FROM_CAMERA_ACTIVITY, makeup.intent.getIntExtra("share_from_activity", 0));
        assertTrue(makeup.intent.getBooleanExtra("crop", false));
        assertEquals(AppConfig.getInstance().getMirrorValue(), makeup.intent.getBooleanExtra("mirror", false));
        assertEquals("makeup_rose", makeup.intent.getStringExtra("makeup_resfolder_name"));
        // The path extra and the data Uri name the same file, decoded to show the shot kept its
        // 480 x 640 size.
        String path = makeup.intent.getStringExtra("path");
        assertEquals(path, makeup.intent.getData().getPath());
        Bitmap shot = BitmapFactory.decodeStream(new FileInputStream(path));
        assertEquals(480, shot.getWidth());
        assertEquals(640, shot.getHeight());

        // the pack goes with the first picture only
        activity.findViewById(R.id.mk_camera_gallery).performClick();
        // The gallery is started plainly, not for a result, marked as coming from this camera.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melnetor.gallery.version2.GalleryActivityII", gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra("fromMKCamera", false));
        assertFalse(gallery.hasExtra("makeup_resfolder_name"));
    }
}

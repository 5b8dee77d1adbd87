/*
 * Runs a camera preview on a SurfaceView and turns a shutter tap into a JPEG in the cache
 * directory, which is routed to the makeup screen; a gallery tap routes to the gallery instead.
 * The camera is opened in onResume once permission is held, or in the permission callback, and
 * released in onPause. The surface callbacks attach or detach the holder. startPreview needs both
 * the camera and the holder, so whichever of openCamera and surfaceCreated comes second starts the
 * preview. The template name goes with the first picture handed on and is then cleared.
 */
package com.melnetor.selfie.makeup;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cydelor.share.utils.ToastUtil;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The makeup camera, which the shop opens to use a makeup pack ("makeup_resfolder_name"): a camera
 * preview (the front camera first) whose shot goes to the makeup screen, and the gallery, opened
 * to pick a picture for the makeup screen instead. The pack is handed on with the first picture.
 */
public class MKCameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "MKCameraActivity";
    /**
     * Request code for the makeup screen; onActivityResult reacts only to results carrying it.
     */
    public static final int REQUEST_CODE_MAKEUP = 0x1001;
    /**
     * One fixed name in the cache directory, so each shot overwrites the last one.
     */
    private static final String SHOT_FILE = "mk_camera_shot.jpg";

    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Index into Camera's list; onCreate moves it to the first front-facing camera and leaves it
     * at 0 if there is none.
     */
    private int mCameraId = 0;
    private String mTemplateName;
    /**
     * Blocks a second takePicture before the first one's callback has run; releaseCamera resets it
     * so a reopened camera starts free.
     */
    private boolean mTakingPicture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mk_camera);
        ((SurfaceView) findViewById(R.id.mk_camera_preview)).getHolder().addCallback(this);
        findViewById(R.id.mk_camera_shutter).setOnClickListener(this);
        findViewById(R.id.mk_camera_switch).setOnClickListener(this);
        findViewById(R.id.mk_camera_gallery).setOnClickListener(this);
        // May be null when no pack was passed; then neither route adds the extra.
        mTemplateName = getIntent().getStringExtra("makeup_resfolder_name");
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCameraId = i;
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened here only when this returns true; otherwise
        // onRequestPermissionsResult opens it on a grant for CAMERA_REQ_CODE.
        if (PermissionUtil.requestCameraPermission(this)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Released on every pause and reopened by onResume, so mCamera is null whenever the screen
        // is not in front.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as from a cancelled request, opens nothing.
        if (requestCode == PermissionUtil.CAMERA_REQ_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private boolean isFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Opens the camera for a portrait screen: the preview turned upright (the front camera's
     * mirrored, as cameras show it) and the JPEG turned upright as well.
     */
    private void openCamera() {
        // Already open, or no camera at all, means nothing to do. This makes a second call from
        // onResume and from the permission callback harmless.
        if (mCamera != null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open camera " + mCameraId, e);
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Worked: a front camera reporting 270 gives (360 - 270) % 360 = 90, and a back camera
        // reporting 90 gives 90, so both previews stand upright. The modulo keeps 0 at 0 rather
        // than 360.
        mCamera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
        Camera.Parameters params = mCamera.getParameters();
        params.setRotation(info.orientation);
        mCamera.setParameters(params);
        startPreview();
    }

    private void startPreview() {
        // Either piece may be missing on the first call: the surface may not exist yet when the
        // camera opens, or the camera may not be open when the surface appears.
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "cannot start the preview", e);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared even with no camera, so a shot whose callback never came cannot block the next
        // one.
        mTakingPicture = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops before its surface goes away; the camera itself stays open until
        // onPause.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        mHolder = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mk_camera_shutter) {
            takePicture();
        } else if (id == R.id.mk_camera_switch) {
            // On a device with one camera the switch does nothing.
            if (Camera.getNumberOfCameras() > 1) {
                releaseCamera();
                // Cycles through every camera: with two, 0 becomes 1 and 1 becomes 0.
                mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
                openCamera();
            }
        } else if (id == R.id.mk_camera_gallery) {
            Router.Builder builder = Router.getInstance().build("gallery").putExtra("fromMKCamera", true);
            // The pack is handed on once; after this, neither the gallery nor the shutter passes
            // it again.
            if (mTemplateName != null) {
                builder.putExtra("makeup_resfolder_name", mTemplateName);
                mTemplateName = null;
            }
            builder.exec(this);
        }
    }

    private void takePicture() {
        // With no camera, or a shot already under way, the tap is dropped.
        if (mCamera == null || mTakingPicture) {
            return;
        }
        mTakingPicture = true;
        // Once takePicture runs, the preview has stopped. It restarts here only when writing
        // fails. On success the screen leaves for the makeup screen, and onResume reopens the
        // camera on return.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mTakingPicture = false;
                File shot = new File(getCacheDir(), SHOT_FILE);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(shot);
                    out.write(data);
                } catch (IOException e) {
                    Log.e(TAG, "cannot write the shot", e);
                    ToastUtil.showShortToast(MKCameraActivity.this, R.string.save_failed_tips);
                    startPreview();
                    return;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Reached only after the file has been written and closed.
                openMakeup(shot);
            }
        });
    }

    /**
     * The shot goes to the makeup screen as a camera picture, mirrored like the preview when it is
     * the front camera's and the mirror setting is on, cropped to the makeup's ratio when needed.
     */
    private void openMakeup(File shot) {
        Router.Builder builder = Router.getInstance().build("makeup")
                .setData(Uri.fromFile(shot))
                .putExtra("path", shot.getAbsolutePath())
                .putExtra(MakeupActivity.KEY_FROM_ACTIVITY, MakeupActivity.FROM_CAMERA_ACTIVITY)
                .putExtra(MakeupActivity.INTENT_EXTRA_MIRROR, isFrontCamera() && mConfig.getMirrorValue())
                .putExtra("crop", true);
        // The same one-time hand-off as for the gallery.
        if (mTemplateName != null) {
            builder.putExtra("makeup_resfolder_name", mTemplateName);
            mTemplateName = null;
        }
        builder.exec(this, REQUEST_CODE_MAKEUP);
    }

    /**
     * A "toback" naming another screen goes on up, as the makeup and share screens pass it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A "toback" naming this class stops here, and the camera screen stays open. Any other
        // name is passed up with RESULT_OK, and this screen finishes.
        if (requestCode == REQUEST_CODE_MAKEUP && resultCode == RESULT_OK && data != null
                && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
            setResult(RESULT_OK, new Intent().putExtra("toback", data.getStringExtra("toback")));
            finish();
        }
    }
}

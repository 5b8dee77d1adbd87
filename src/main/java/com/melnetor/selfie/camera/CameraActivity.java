/*
 * Wires the camera screen's views to CameraControlView and relays calls both ways. Gestures from
 * TouchControlView and button clicks become calls on the camera view, and CameraControlListener
 * callbacks come back to update the tip, loading, progress and video-done views. A picture comes
 * either from the filter engine's frame capture or from the camera's JPEG. onJpeg writes the JPEG
 * on a worker thread, then returns to the UI thread to report the result or open the pre-editor
 * through Router. The filter, ratio and sticker indices and the recording times are state shared
 * by these paths.
 */
package com.melnetor.selfie.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.sticker.cache.CacheUtil;
import com.cydelor.sticker.server.response.Sticker;
import com.cydelor.stickersdk.sticker.UserTipListener;
import com.lanrovo.camerabase.camera1.CameraManager;
import com.lanrovo.camerabase.camera1.SurfaceLayout;
import com.lanrovo.camerabase.utils.PreviewSizeOption;
import com.melnetor.collage.Collage;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterEngine;
import com.melnetor.filter.FilterFactory;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.manager.VideoFilterManager;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.BitmapSaveUtil;
import com.melnetor.util.CameraConfig;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ScreenSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import best.sweet.selfie.R;

/**
 * The camera screen. It hosts CameraControlView with its preview, and takes pictures (handed to
 * the pre-editor, or saved at once with "fast selfie") and videos (by holding the shutter). Filters
 * change by swiping, stickers by the sticker button, which walks through the cached stickers.
 * Started with MediaStore.EXTRA_OUTPUT (as the galleries' "take a photo" does), the picture is
 * written there by the pre-editor and the result goes back to the caller.
 */
public class CameraActivity extends Activity implements CameraControlListener,
        TouchControlView.TouchControlListener, View.OnClickListener {

    /**
     * Request code for the pre-editor, matched again in onActivityResult.
     */
    public static final int REQUEST_PREEDIT = 4097;
    /**
     * Threshold for the time between the long press and the release; e.g. a 900 ms hold falls
     * below it.
     */
    private static final long MIN_VIDEO_MS = 1000;
    /**
     * Aspects passed to setPreviewRatio; the full-screen aspect is built from the screen size in
     * ratio() instead.
     */
    private static final Point RATIO_4_3 = new Point(4, 3);
    private static final Point RATIO_1_1 = new Point(1, 1);

    /** The collage being shot, a cell per picture; null shoots single pictures. */
    public Collage mCollage = null;

    private CameraControlView mCameraView;
    private TextView mTipView;
    private TextView mProgressView;
    private View mLoadingView;
    private View mVideoDoneView;
    /**
     * Created with the activity on the main thread, so the delayed capture runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private final AppConfig mConfig = AppConfig.getInstance();
    private CameraConfig mCameraConfig;
    /**
     * The starting intent's EXTRA_OUTPUT. When it is non-null, fast selfie is off and the result
     * carries this Uri.
     */
    private Uri mCaptureOutput;
    private final List<Filter> mFilters = new ArrayList<Filter>();
    /**
     * Index into mFilters, kept within [0, size − 1] and stored as the last filter index on every
     * swipe.
     */
    private int mFilterIndex = 0;
    /**
     * Device orientation at the moment the current filter was set; it goes to the pre-editor as
     * "filterDegree".
     */
    private int mFilterRotateDegree = 0;
    private int mOrientation = 0;
    /**
     * 0 is 4:3, 1 is 1:1 and 2 is full screen, cycled by the ratio button.
     */
    private int mRatioIndex = 0;
    private List<Sticker> mStickers;
    /**
     * -1 means no sticker; any other value indexes mStickers.
     */
    private int mStickerIndex = -1;
    /**
     * True from the shutter's long press until its release.
     */
    private boolean mRecording = false;
    /**
     * The long press and release times; their difference decides whether a segment is kept and is
     * added to mVideoMs.
     */
    private long mRecordStart = 0;
    private long mRecordStop = 0;
    /** The length of the segments kept since the last video was merged. */
    private long mVideoMs = 0;
    private String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mCameraConfig = CameraConfig.getInstance(getApplicationContext());
        mCameraView = (CameraControlView) findViewById(R.id.camera_control_view);
        mTipView = (TextView) findViewById(R.id.camera_tip);
        mProgressView = (TextView) findViewById(R.id.camera_record_progress);
        mLoadingView = findViewById(R.id.camera_loading);
        mVideoDoneView = findViewById(R.id.camera_video_done);
        TouchControlView touchView = (TouchControlView) findViewById(R.id.camera_touch_view);
        touchView.setTouchControlListener(this);
        // Buttons whose clicks onClick tells apart by id.
        for (int id : new int[]{R.id.camera_switch, R.id.camera_flash, R.id.camera_ratio, R.id.camera_sticker, R.id.camera_video_done}) {
            findViewById(id).setOnClickListener(this);
        }
        View shutter = findViewById(R.id.camera_shutter);
        // A tap posts a capture after the self-timer. The long press returns true, so a hold
        // starts recording and no click follows it.
        shutter.setOnClickListener(this);
        shutter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Tells the touch listener that the coming release ends a recording.
                mRecording = true;
                mRecordStart = System.currentTimeMillis();
                mCameraView.onStartRecord(true);
                return true;
            }
        });
        // Watches the raw touches for the release. Returning false leaves the view's own click and
        // long-click handling in place.
        shutter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // CANCEL also stops the recorder, so a gesture lost mid-hold still ends the
                // segment.
                if (mRecording && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    mRecording = false;
                    // A press released too soon takes a picture instead of a segment.
                    mRecordStop = System.currentTimeMillis();
                    // e.g. a hold from 10000 to 10700 ms lasts 700 ms, under 1000, so false is
                    // passed.
                    mCameraView.onStopRecord(mRecordStop - mRecordStart >= MIN_VIDEO_MS);
                }
                return false;
            }
        });

        // Set when a caller asks for the picture at a given Uri; null when the camera is opened
        // normally.
        mCaptureOutput = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Cleared first, so a Uri from an earlier request never stays in the list.
        mConfig.clearReturnUri();
        if (mCaptureOutput != null) {
            mConfig.addReturnUri(mCaptureOutput);
        }

        // Favorites come first, so when any exist, index 0 is the first favorite.
        mFilters.addAll(FilterFactory.getFavoriteFilters());
        mFilters.addAll(FilterFactory.getFilters());
        // The saved index is clamped to the list; e.g. a saved 30 with 20 filters gives 19. An
        // empty list gives 0, and applyFilter then does nothing.
        mFilterIndex = mFilters.isEmpty() ? 0 : Math.min(mCameraConfig.getLastFilterIndex(), mFilters.size() - 1);

        // The preview is laid out in the screen's size, which the camera view and the pre-editor read
        // from AppConfig.
        ScreenSize screen = CommonUtil.getScreenSize(this);
        mConfig.screenWidth = screen.getW();
        mConfig.screenHeight = screen.getH();
        // Set only once, to the full screen height, while the stored height is still 0.
        if (mConfig.getViewHeight(this) == 0) {
            mConfig.setViewHeight(this, screen.getH());
        }
        mCameraView.setCameraControlListener(this);
        mCameraView.addSurfaceCallBack((SurfaceLayout) findViewById(R.id.camera_surface_layout));
        mCameraView.setOpenEffect(mConfig.getRealTimeEffectValue());
        // The beauty level is divided by 5 to get the view's fraction; e.g. level 3 gives 0.6.
        mCameraView.setBeauty(mCameraConfig.getBeautyLevel() / 5f);
        applyFilter();
        // Applied last, after the surface, effects and filter, using the initial ratio index 0,
        // which is 4:3.
        mCameraView.setPreviewRatio(ratio(), bottomOffset(), false);
    }

    /**
     * Maps mRatioIndex to the preview aspect. Index 2 uses height by width, e.g. 1920 by 1080,
     * long side first like the 4:3 point.
     */
    private Point ratio() {
        if (mRatioIndex == 1) {
            return RATIO_1_1;
        }
        if (mRatioIndex == 2) {
            return new Point(mConfig.screenHeight, mConfig.screenWidth);
        }
        return RATIO_4_3;
    }

    private int bottomOffset() {
        // Index 2 passes no offset; the other ratios pass the bottom bar's layout height as the
        // bottom offset.
        return mRatioIndex == 2 ? 0 : findViewById(R.id.camera_bottom_bar).getLayoutParams().height;
    }

    /**
     * Sends the current filter and that filter's own strength to the camera view.
     */
    private void applyFilter() {
        if (mFilters.isEmpty()) {
            return;
        }
        Filter filter = mFilters.get(mFilterIndex);
        // Taken when the filter is set, not at capture, so later turns of the device do not change
        // it until the next filter change.
        mFilterRotateDegree = mOrientation;
        mCameraView.setFilter(filter, mFilterRotateDegree);
        mCameraView.setStrength(filter.getPercent());
    }

    public int getFilterRotateDegree() {
        return mFilterRotateDegree;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera view follows the activity's resume, pause and destroy.
        mCameraView.onResume(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCameraView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCameraView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_shutter) {
            // The self-timer in seconds; e.g. 3 posts the capture after 3000 ms, and 0 runs it on
            // the next pass of the message loop.
            int delay = mCameraConfig.getDelayCaptureTimer();
            // capture() checks cameraEnable again when the delay ends.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    capture();
                }
            }, delay * 1000L);
        } else if (id == R.id.camera_switch) {
            mCameraView.doSwitchCamera();
        } else if (id == R.id.camera_flash) {
            // Flips the index between 0 and 1, then applies the flash state that index stands for.
            mCameraView.setFlashStateIndex(1 - mCameraView.getFlashStateIndex());
            mCameraView.setFlashMode(mCameraView.getFlashState());
        } else if (id == R.id.camera_ratio) {
            // Cycles 0 → 1 → 2 → 0, that is 4:3, 1:1, full screen.
            mRatioIndex = (mRatioIndex + 1) % 3;
            mCameraView.setPreviewRatio(ratio(), bottomOffset(), false);
        } else if (id == R.id.camera_sticker) {
            nextSticker();
        } else if (id == R.id.camera_video_done) {
            // Passes null as the path, unlike the listener's finishVideo, which passes the last
            // segment.
            mCameraView.finishVideo(null);
        }
    }

    /**
     * Walks through the cached stickers, then back to none.
     */
    private void nextSticker() {
        if (mStickers == null) {
            // Loaded on the first press and then kept. If the cache returns null, the count is 0
            // and the index stays -1.
            mStickers = CacheUtil.getInstance().defaultFakeStickers();
        }
        int count = mStickers == null ? 0 : mStickers.size();
        // e.g. with 3 stickers the index runs -1, 0, 1, 2, -1; at -1 an empty resource is passed.
        mStickerIndex = mStickerIndex + 1 >= count ? -1 : mStickerIndex + 1;
        String res = mStickerIndex < 0 ? "" : mStickers.get(mStickerIndex).getResLocal();
        // The previous sticker's tip is cleared before the new sticker can report its own.
        mTipView.setText("");
        // The tip goes through runOnUiThread, because the listener's calling thread is not
        // assumed.
        mCameraView.setStickerRes(res, new UserTipListener() {
            @Override
            public void showTip(final int tipCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStickerTip(tipCode);
                    }
                });
            }
        });
    }

    /**
     * Maps a sticker's tip code to a message string and shows it.
     */
    private void showStickerTip(int tipCode) {
        int text;
        switch (tipCode) {
            case 4097:
                text = R.string.camera_tip_face;
                break;
            case 4098:
                text = R.string.camera_tip_front_camera;
                break;
            case 4100:
                text = R.string.camera_tip_back_camera;
                break;
            case 4102:
                text = R.string.camera_tip_portrait;
                break;
            case 4104:
                text = R.string.camera_tip_landscape;
                break;
            case 4112:
                text = R.string.camera_tip_open_mouth;
                break;
            case 4115:
                text = R.string.camera_tip_blink;
                break;
            case 4114:
                text = R.string.camera_tip_video;
                break;
            default:
                // The other codes tell that a condition is met.
                mTipView.setText("");
                return;
        }
        mTipView.setText(text);
    }

    @Override
    public void capture() {
        // Does nothing while the camera view reports it cannot take a picture.
        if (!mCameraView.cameraEnable()) {
            return;
        }
        // With frame capture on and an engine present, the rendered preview frame goes to a cache
        // file and then to the pre-editor as already filtered. Otherwise the camera takes a full
        // JPEG.
        if (mConfig.getSettingCaptureFrameValue() && mCameraView.getEngine() != null) {
            final String path = dumpPath();
            FilterEngine engine = mCameraView.getEngine();
            // The callback is set before each request, so the result always reaches
            // mFrameCaptured.
            engine.setFrameCaptureCallback(mFrameCaptured);
            engine.doCaptureFrame(path);
            return;
        }
        mCameraView.captureImpl(mCollage, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                onJpeg(data);
            }
        });
    }

    /**
     * The engine's thread is not assumed, so the pre-editor opens through runOnUiThread, with
     * captureFrame true.
     */
    private final FilterEngine.IFrameCaptureCallback mFrameCaptured = new FilterEngine.IFrameCaptureCallback() {
        @Override
        public void onFrameCaptured(final String path) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openPreEditor(path, true);
                }
            });
        }
    };

    /**
     * A new millisecond-stamped file in the cache's "capture" directory. The mkdirs result is not
     * checked, so a failure surfaces only when writing.
     */
    private String dumpPath() {
        File dir = new File(getCacheDir(), "capture");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * The camera's JPEG: written as it is for the pre-editor, or, with fast selfie, rendered with
     * all effects and the watermark straight into the gallery. A sticker is rendered into the
     * picture for the pre-editor too, which clears the camera's sticker. "Keep the original photo"
     * also keeps the JPEG as it is in the gallery.
     */
    private void onJpeg(final byte[] data) {
        // Off for capture requests, so their picture still goes through the pre-editor and into
        // the caller's result.
        final boolean fast = mConfig.getFastSelfieValue() && mCaptureOutput == null;
        // A non-empty sticker directory means a sticker is active.
        final boolean sticker = !TextUtils.isEmpty(mCameraView.getStickerDir());
        final boolean keepOrigin = mConfig.getSaveOriginImageValue();
        // The flags are read before the thread starts, so saving uses the settings as they were at
        // capture. The disk work then runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (keepOrigin) {
                    BitmapSaveUtil.saveOriginPic(CameraActivity.this, data, cameraPath("ORG_"),
                            mCameraView.getFinalAspectRatio(), true);
                }
                final String path;
                final boolean ok;
                if (fast || sticker) {
                    // Fast saves into DCIM/Camera under an IMG_ name; a sticker alone renders into
                    // the cache for the pre-editor.
                    path = fast ? cameraPath("IMG_") : dumpPath();
                    Point size = BitmapSaveUtil.saveFilterToFile(CameraActivity.this, data, path, mCameraView,
                            mCameraView.getFinalAspectRatio(), true, fast);
                    // The returned size is the only success check; a width or height of 0 counts
                    // as a failed save.
                    ok = size.x > 0 && size.y > 0;
                } else {
                    path = dumpPath();
                    // With no effects to render in, the JPEG bytes are written unchanged.
                    ok = writeFile(data, path);
                }
                // Toasts and navigation need the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            Toast.makeText(CameraActivity.this, R.string.camera_save_failed, Toast.LENGTH_SHORT).show();
                            // afterCameraTaken runs on every path that stays on the camera: here,
                            // after a fast save and after a cancelled pre-edit.
                            mCameraView.afterCameraTaken();
                        } else if (fast) {
                            // Asks the media scanner to index the new file so galleries list it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                            Toast.makeText(CameraActivity.this, R.string.camera_saved, Toast.LENGTH_SHORT).show();
                            mCameraView.afterCameraTaken();
                        } else {
                            // sticker is passed as captureFrame, since the effects were already
                            // rendered into this file.
                            openPreEditor(path, sticker);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A millisecond-stamped file under DCIM/Camera with the given prefix, e.g. ORG_ for the kept
     * original.
     */
    private static String cameraPath(String prefix) {
        File dir = new File(BitmapSaveUtil.DCIM, "Camera");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * Returns false for null or empty data or any IOException. The stream is closed in finally
     * whether the write worked or not.
     */
    private static boolean writeFile(byte[] data, String path) {
        if (data == null || data.length == 0) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hands the picture to the pre-editor with the camera's effects; captureFrame means the
     * picture already shows them.
     */
    private void openPreEditor(String path, boolean captureFrame) {
        // Copies every setting the camera view applied into the extras, so the pre-editor can
        // apply them again; "filter" is left out when no filter is set.
        Filter filter = mCameraView.getFilter();
        int cameraId = mCameraView.getCameraId();
        Intent extras = new Intent();
        if (filter != null) {
            extras.putExtra("filter", filter.getPath());
        }
        extras.putExtra("strength", mCameraView.getStrength());
        extras.putExtra("blur", mCameraView.getBlur());
        extras.putExtra("vignette", mCameraView.getVignette());
        extras.putExtra("brightness", mCameraView.getBrightness());
        extras.putExtra("particles", mCameraView.getParticles());
        extras.putExtra("faceRect", mCameraView.getFaceRect());
        extras.putExtra("beauty", mCameraView.getBeauty());
        extras.putExtra("aspect", mCameraView.getFinalAspectRatio());
        extras.putExtra("cameraId", cameraId);
        extras.putExtra("deviceRotation", mCameraView.getDeviceOrientation());
        // Mirroring applies only to camera id 1, which onDisplayOrientationDone maps to the front
        // camera, and only when the setting is on.
        extras.putExtra("mirror", cameraId == 1 && mConfig.getMirrorValue());
        extras.putExtra("filterDegree", getFilterRotateDegree());
        // Tells the pre-editor it is serving a capture request.
        extras.putExtra("camera_start_from_what_intent", mCaptureOutput != null);
        extras.putExtra("capture_frame", captureFrame);
        extras.putExtra("settingact_openeffect", mConfig.getRealTimeEffectValue());
        extras.putExtra("isFromCamera", true);
        extras.putExtra("shareActivityCallFromGallery", 1);
        // The picture goes as the data Uri, and the pre-editor's result comes back under
        // REQUEST_PREEDIT.
        Router.getInstance().build("preedit")
                .putExtras(extras)
                .setData(Uri.fromFile(new File(path)))
                .exec(this, REQUEST_PREEDIT);
    }

    /**
     * What the pre-editor returns (the saved picture of a capture request, or where to go next)
     * goes on to whoever opened the camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREEDIT) {
            // Only an OK result with data leaves the camera; anything else goes back to shooting.
            if (resultCode == RESULT_OK && data != null) {
                if (mCaptureOutput != null) {
                    // The caller's own Uri replaces the returned data, so the caller gets back the
                    // Uri it asked for.
                    data.setData(mCaptureOutput);
                }
                setResult(RESULT_OK, data);
                finish();
            } else {
                mCameraView.afterCameraTaken();
            }
        }
    }

    // ---------------------------------------------------------------- TouchControlListener

    @Override
    public void onTouchCapture(float x, float y) {
        // With touch capture on, any tap shoots. Otherwise a tap focuses, but only if a camera is
        // open and the view says a focus call is needed.
        if (mCameraConfig.getIsTouchCapture()) {
            capture();
        } else if (mCameraView.getCameraDevice() != null && mCameraView.needAutoFocusCall()) {
            mCameraView.autoFocus();
        }
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onChangeFilter(int index) {
        if (mFilters.isEmpty()) {
            return;
        }
        // Adding the size keeps the sum non-negative, so going back from 0 wraps around; e.g. with
        // 5 filters, (0 − 1 + 5) % 5 = 4.
        mFilterIndex = (mFilterIndex + index + mFilters.size()) % mFilters.size();
        mCameraConfig.setLastFilterIndex(mFilterIndex);
        applyFilter();
    }

    @Override
    public void onShowOriginalImg(boolean isTouching) {
        // Holding to see the original does nothing while a sticker is active.
        if (TextUtils.isEmpty(mCameraView.getStickerDir())) {
            if (isTouching) {
                mCameraView.showOriginalImg();
            } else {
                mCameraView.showEffectImg();
            }
        }
    }

    @Override
    public void onChangeFilterStrength(float delta, boolean filterStrength) {
    }

    // ---------------------------------------------------------------- CameraControlListener

    @Override
    public void setChangeOrientation(int orientation) {
        // Only stored; it takes effect at the next applyFilter.
        mOrientation = orientation;
    }

    @Override
    public void setPreviewSizeDone(Camera.Size size) {
        PreviewSizeOption.getInstance().setPreviewSize(size);
    }

    @Override
    public void onStartPreview() {
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDisplayOrientationDone(int orientation, boolean frontCamera) {
        // The front camera maps to id 1 and the back camera to 0.
        switchCameraId(frontCamera ? 1 : 0);
    }

    @Override
    public void switchCameraId(int cameraId) {
        // The flash button shows only for id 0; INVISIBLE keeps its space in the layout.
        findViewById(R.id.camera_flash).setVisibility(cameraId == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onStartRecord() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopSuccessful(boolean success) {
        if (success) {
            // none when the video is already at its longest and no segment was recorded
            mVideoMs += Math.max(0, mRecordStop - mRecordStart);
            // Each kept segment's filter is handed to VideoFilterManager.
            VideoFilterManager.getInstance().add(mCameraView.getFilter());
            // The done button appears once at least one segment is kept.
            mVideoDoneView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateRecordProgress(long millis) {
        // Shown in seconds; e.g. 2500 ms passes 2.5 to the string.
        mProgressView.setText(getString(R.string.camera_record_seconds, millis / 1000f));
    }

    @Override
    public void finishVideo(String path) {
        // Passes the camera view's request back to it, with the last segment's path.
        mCameraView.finishVideo(path);
    }

    @Override
    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Posted to the UI thread, unlike showLoading, which sets the view directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The merged video; there is no video editor, so it is kept and its length (that of the kept
     * segments) shown.
     */
    @Override
    public void gotoEditorVideoActivity(final String path, final String seconds) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoPath = path;
                mVideoDoneView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                // The length comes from mVideoMs in whole seconds; e.g. 4900 ms shows 4.
                Toast.makeText(CameraActivity.this, getString(R.string.camera_video_saved, String.valueOf(mVideoMs / 1000)), Toast.LENGTH_SHORT).show();
                // Reset so the next video counts only its own segments.
                mVideoMs = 0;
            }
        });
    }

    @Override
    public void setFocusMode(CameraManager.CameraProxy camera) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // Continuous picture focus is set only where the camera lists it; otherwise the camera's
        // mode stays as it is.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
        }
    }
}

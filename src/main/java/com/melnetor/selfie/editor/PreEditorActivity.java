/*
 * Shows a captured or picked photo in a filter preview, reapplies the filter, beauty, blur,
 * vignette, brightness, particle and face settings passed as intent extras, and saves the rendered
 * result. onCreate reads the image URI, and initControl builds the preview and mode views, then
 * loads the image on a background job through loadImage. Touch gestures arrive through the
 * TouchControlListener callbacks and drive filter switching and the original-image view.
 * savePicture renders on a background thread. It then either reports the path and URI through
 * saveDoneCallback, or, when started for a capture intent, writes into the caller's URIs and
 * finishes with a result. onActivityResult routes results from the share, filter shop and edit
 * screens.
 */
package com.melnetor.selfie.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melnetor.ads.setting.ShareAds;
import com.melnetor.filter.BlingEffect;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.FilterView;
import com.melnetor.filter.PreviewEditorFilterView;
import com.melnetor.onevent.OnEvent_2_20_B;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.util.CameraConfig;
import com.melnetor.selfie.camera.TouchControlView;
import com.melnetor.selfie.route.Activity;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.CameraUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.StorageUtil;
import com.cydelor.share.utils.ToastUtil;
import com.melnetor.util.Util;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.share.utils.ShareUtil;
import com.cydelor.stickersdk.sticker.CameraStickerManager;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The screen is registered under the route path "preedit". It receives gesture events from the
 * TouchControlView it wires up in initControl.
 */
@Activity(path = "preedit")
public class PreEditorActivity extends BaseActivity implements
        TouchControlView.TouchControlListener {

    /**
     * These are the intent extra keys read in initControl and loadImage. Any key that is left out
     * falls back to the default given at its read site.
     */
    public static final String INTENT_EXTRA_FILTER = "filter";
    public static final String INTENT_EXTRA_STRENGTH = "strength";
    public static final String INTENT_EXTRA_BLUR = "blur";
    public static final String INTENT_EXTRA_VIGNETTE = "vignette";
    public static final String INTENT_EXTRA_BRIGHTNESS = "brightness";
    public static final String INTENT_EXTRA_PARTICLES = "particles";
    public static final String INTENT_EXTRA_FACERECT = "faceRect";
    public static final String INTENT_EXTRA_BEAUTY = "beauty";
    public static final String INTENT_EXTRA_ASPECT = "aspect";
    public static final String INTENT_EXTRA_CAMID = "cameraId";
    public static final String INTENT_EXTRA_DEVROTATE = "deviceRotation";
    public static final String INTENT_EXTRA_START_MODE = "camera_start_from_what_intent";
    public static final String INTENT_EXTRA_CAPTURE_FRAME = "capture_frame";
    public static final String INTENT_EXTRA_SETTING_OPENEFFECT = "settingact_openeffect";
    public static final String INTENT_EXTRA_IMAGEROTATE = "imageRotation";
    public static final String INTENT_EXTRA_MIRROR = "mirror";
    public static final String INTENT_EXTRA_FILTER_DEGREE = "filterDegree";
    public static final String INTENT_EXTRA_TOP_OFFSET = "height_top_offset";

    /**
     * Used both as a value of mFromActivity, where it suppresses the watermark and the start
     * animation, and as a request code in onActivityResult.
     */
    public static final int CALLER_PREDITOR_ACTIVITY = 2;

    /**
     * These are request codes matched in onActivityResult. Any code not listed there goes to the
     * superclass.
     */
    public static final int REQUEST_CODE_SHARE = 0;
    public static final int REQUEST_CODE_EDIT = 1;
    public static final int REQUEST_CODE_FILTER_MANAGE = 111;

    /**
     * Read from the "isFromCamera" extra. When it is false, the top and bottom panels are hidden
     * and the preview gets a white background.
     */
    public boolean isFromCameraToPre;
    /**
     * 拍照页面传入的滤镜旋转角度
     **/
    private int mFilterRotateDegree;

    private AppConfig mAppConfig = AppConfig.getInstance();
    /**
     * Both values are in milliseconds: the slide and fade length of the save toast, and how long
     * the toast stays before the hide runnable runs.
     */
    private static final int ANIMATION_DELAY_TIME = 150;
    private static final int DISPLAY_DELAY_TIME = 1000;

    public PreviewEditorFilterView mFilterView = null;
    /**
     * Taken from the launching intent's data. When it is null, the activity shows a toast and
     * finishes before any view is set up.
     */
    public Uri mOrigUri = null;
    /**
     * Set to the file URI of the last rendered save. A cancelled REQUEST_CODE_EDIT result deletes
     * that file and clears this field.
     */
    public Uri mSaveUri = null;
    /**
     * Read from "shareActivityCallFromGallery", with a default of 1, which shows the cover. A
     * value of 2 disables the watermark and the start animation, and a value of 4 sets
     * mIsFromBrowseActivity when the watermark is fetched.
     */
    public int mFromActivity;
    /**
     * When true, savePicture writes into the caller's returned URIs and finishes with RESULT_OK
     * instead of calling the save callback.
     */
    private boolean isStartFromCaptureIntent = false;
    private ArrayList<Filter> mFilterList = null;

    private PreEditorViewNewMode mModeView = null;
    /**
     * Path of the JPEG written by the last save. For capture intents it can be replaced by a
     * caller-supplied file URI path.
     */
    private String mSavePath = null;
    private String mPath = null;
    private ShareUtil mShareUtil = null;

    /**
     * Set when the share screen returns RETURN_TYPE_OPEN_STICKER. Unlike the other return types,
     * that one does not finish this activity.
     */
    public boolean mJumpToSticker = false;
    public boolean mIsFromBrowseActivity = false;
    /**
     * Built in initControl. showSaveToast removes any pending copy before reposting it, so
     * repeated saves restart the one-second display time.
     */
    private Runnable hideSaveToastRunnable;

    public boolean mIsPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's create time to the app start trace before any other setup.
        AppStartTrace.setLauncherActivityOnCreateTime(
                "com.melnetor.selfie.editor.PreEditorActivity");

        mBooleanAlwaysLTRLayout = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_editor);
        // These are global BlingEffect settings: 50 stars, with the save mask on. savePicture
        // turns SAVE_MASK off just before rendering the file.
        BlingEffect.STAR_NUM = 50;
        BlingEffect.SAVE_MASK = true;
        mOrigUri = getIntent().getData();
        mFilterRotateDegree = getIntent().getIntExtra(INTENT_EXTRA_FILTER_DEGREE, 0);

        if (mOrigUri == null) {
            ToastUtil.showShortToast(this, R.string.invalid_file);
            finishWithoutAnim();
        } else {
            initControl();
        }
    }

    private void initControl() {
        Intent intent = getIntent();
        // Defaults to 1 when the extra is absent, which makes the preview show its cover further
        // down.
        mFromActivity = getIntent().getIntExtra("shareActivityCallFromGallery", 1);
        isFromCameraToPre=getIntent().getBooleanExtra("isFromCamera",false);
        // Arriving from the camera clears the sticker manager state before the image is loaded.
        if (isFromCameraToPre) {
            CameraStickerManager.getInstance().reset();
        }

        // Forwards the preview's final display rectangle to the mode view's lowDpiUi. The null
        // check matters because mModeView is only created further down, and the listener may fire
        // before that.
        FilterView.onSetPreviewDisplayRectDoneListener previewListener = new FilterView.onSetPreviewDisplayRectDoneListener() {
            @Override
            public void onSetDisplayRectDone(RectF rect) {
                if (mModeView != null) {
                    mModeView.lowDpiUi(rect);
                }
            }
        };
        mFilterView = (PreviewEditorFilterView) findViewById(R.id.pre_edit_filter_view);
        // Defaults to 0.75. The same value goes to both aspect setters and to the mode view.
        float aspect = intent.getFloatExtra(INTENT_EXTRA_ASPECT, 0.75f);
        mFilterView.setAspect(aspect);
        mFilterView.setmAspect(aspect);
        mFilterView.setPreviewDisplayRectDoneListener(previewListener);
        if(!isFromCameraToPre) {
            findViewById(R.id.top_panel_rl).setVisibility(View.GONE);
            findViewById(R.id.bottom_panel_rl).setVisibility(View.GONE);
            mFilterView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

           mFilterView.setFromGallery(isFromCameraToPre);
        if (mFromActivity == 1) {
            mFilterView.showCover();
        }

        mFilterView.setScaleToFit(false);  // center crop

        float beauty = intent.getFloatExtra(INTENT_EXTRA_BEAUTY, .5f);
        intent.getIntExtra(INTENT_EXTRA_TOP_OFFSET, 0);
        String filter = intent.getStringExtra(INTENT_EXTRA_FILTER);
        isStartFromCaptureIntent = intent.getBooleanExtra(INTENT_EXTRA_START_MODE, false);

        // The mode view receives the filter name, beauty level, capture-intent flag, camera flag
        // and aspect. Its root view is attached to the panel at the end of this method.
        mModeView = new PreEditorViewNewMode(this, mFilterView, filter,
                beauty, isStartFromCaptureIntent ,  isFromCameraToPre,aspect);

        // Image decoding and filter setup run off the UI thread through mHandler. A false return
        // from loadImage closes the screen.
        Util.startBackgroundJob(this, new Runnable() {
            @Override
            public void run() {
                if (!loadImage()) {
                    finishWithoutAnim();
                }
            }
        }, mHandler);

        // Enables beauty and strength adjustment on the touch layer, and routes its gestures to
        // this activity's listener methods.
        TouchControlView touchView = (TouchControlView) findViewById(R.id.pre_edit_touch_controller);
        touchView.enableBeautyAdjust(true);
        touchView.enableFilterStrengthAdjust(true);
        touchView.setTouchControlListener(this);

        // Undoes showSaveToast: it hides the text, then slides it down 100 dp while fading from 1
        // to 0 over 150 ms.
        hideSaveToastRunnable = new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.GONE);
                int delta = DensityUtil.dip2px(PreEditorActivity.this, 100);
                Animation trans = new TranslateAnimation(0, 0, 0, delta);
                Animation fade = new AlphaAnimation(1, 0);
                trans.setDuration(ANIMATION_DELAY_TIME);
                fade.setDuration(ANIMATION_DELAY_TIME);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(trans);
                set.addAnimation(fade);
                set.setFillEnabled(true);
                findViewById(R.id.pre_edit_save_toast_text).setAnimation(set);
                set.startNow();
            }
        };

        // The mode view's root fills this panel in both directions.
        RelativeLayout camareRL=(RelativeLayout) findViewById(R.id.load_camera_pannelr_rl);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        camareRL.addView(mModeView.getRootView(),lp);
    }

    /**
     * Reads every rendering extra, rotates the face rectangle to match the image, and pushes all
     * settings into the filter view. It returns false only when there is no URI or setImage fails,
     * and the caller then finishes.
     */
    private boolean loadImage() {
        Intent intent = getIntent();
        String filter = intent.getStringExtra(INTENT_EXTRA_FILTER);
        float strength = intent.getFloatExtra(INTENT_EXTRA_STRENGTH, 0.7f);
        float blur = intent.getFloatExtra(INTENT_EXTRA_BLUR, 0);
        float vignette = intent.getFloatExtra(INTENT_EXTRA_VIGNETTE, 0);
        float beauty = intent.getFloatExtra(INTENT_EXTRA_BEAUTY, .5f);
        float brightness = intent.getFloatExtra(INTENT_EXTRA_BRIGHTNESS, .5f);
        boolean mirror_image = intent.getBooleanExtra(INTENT_EXTRA_MIRROR, false);
        float[] particles = intent.getFloatArrayExtra(INTENT_EXTRA_PARTICLES);
        RectF faceRect = intent.getParcelableExtra(INTENT_EXTRA_FACERECT);
        int devRotate = intent.getIntExtra(INTENT_EXTRA_DEVROTATE, 0);
        int cameraId = intent.getIntExtra(INTENT_EXTRA_CAMID, 0);
        boolean bOpenEffect = true;//是否要开启特效，true为开启
        bOpenEffect = intent.getBooleanExtra(INTENT_EXTRA_SETTING_OPENEFFECT, true);
        int imageRotation = 0;//人脸框旋转角度
        // Mirroring applies only when the camera id is 1 and the mirror extra is set.
        boolean bRotateMirror = cameraId == 1 && mirror_image; //是否是镜像
        boolean bCaptureframe = false;
        bCaptureframe = intent.getBooleanExtra(INTENT_EXTRA_CAPTURE_FRAME, false);

        // The face rectangle uses 0..1 coordinates. The matrix moves its centre (0.5, 0.5) to the
        // origin, rotates, optionally flips x, and moves it back. For example, with camera 1 and
        // devRotate 90, the rotation is 270, and the point (1, 0.5) becomes (0.5, 0) both with and
        // without the flip.
        if (faceRect != null && (devRotate != 0 || bRotateMirror)) {
            Matrix faceRectMatrix = new Matrix();
            faceRectMatrix.postTranslate(-0.5f, -0.5f);
            // For camera 1 the device rotation is reversed: 90 becomes 270 and 0 becomes 360.
            // Otherwise devRotate is used as given.
            imageRotation = cameraId == 1 ? 360 - devRotate : devRotate;
            faceRectMatrix.postRotate(imageRotation);
            if (bRotateMirror) {
                faceRectMatrix.postScale(-1, 1);
            }
            faceRectMatrix.postTranslate(0.5f, 0.5f);
            faceRectMatrix.mapRect(faceRect);
        }

        // This check comes after the face mapping and sends the background job down its finish
        // path.
        if (mOrigUri == null) {
            return false;
        }

        CameraStickerManager csm = CameraStickerManager.getInstance();
        // Both branches apply the same effect flag and surface rotation. An active sticker only
        // adds its save info.
        if (csm.getCurrentStickerRes() == null || "".equals(csm.getCurrentStickerRes())) {
            mFilterView.setOpenEffect(true);
            mFilterView.setSurfaceRotation(0, mirror_image, mirror_image);
        } else {
            mFilterView.setOpenEffect(true);
            mFilterView.setSurfaceRotation(0, mirror_image, mirror_image);
            mFilterView.setStickerSaveInfo(csm.getSaveInfo());
        }

        // The capture-frame override below runs whether or not the image loaded, because it comes
        // before the result check.
        boolean ret = mFilterView.setImage(mOrigUri);
        // Capture frames turn off effects and undo the mirror set above.
        if (bCaptureframe) {
            mFilterView.setOpenEffect(false);
            mFilterView.setSurfaceRotation(0, false, false);
        }
        if (!ret) {
            return false;
        } else {

            // The start animation plays only when effects are switched off in settings and the
            // caller is not CALLER_PREDITOR_ACTIVITY.
            if (mFromActivity != CALLER_PREDITOR_ACTIVITY &&
                    bOpenEffect == false) {
                mFilterView.startAnimation(mOrigUri);
            }

            // The filter name from the extras is rebuilt into a Filter and rotated by the degree
            // passed from the capture page.
            if (filter != null) {
                mFilterView.setFilter(new Filter(mAppConfig.appContext, filter), mFilterRotateDegree);
                Log.d("editor_debug", "Pre Editor FilterRotate:" + mFilterRotateDegree);
            }

            // Defaults apply when extras are absent: strength 0.7, blur and vignette 0, brightness
            // and beauty 0.5. Particles and the face rectangle may be null.
            mFilterView.setStrength(strength);
            mFilterView.setBlur(blur);
            mFilterView.setVignette(vignette);
            mFilterView.setBrightness(brightness);
            mFilterView.setBeauty(beauty);
            mFilterView.setParticles(particles);
            mFilterView.setFaceRect(faceRect);
        }

        return true;
    }

    /**
     * Returns null for CALLER_PREDITOR_ACTIVITY. Otherwise it returns the watermark at the
     * configured index and, as a side effect, flags a browse-screen caller when mFromActivity is
     * 4. savePicture only calls it when that index is not 0.
     */
    public Watermark getWaterMark() {
        if (mFromActivity == CALLER_PREDITOR_ACTIVITY) {
            return null;
        } else {
            if (mFromActivity == 4) {
                mIsFromBrowseActivity = true;
            }

            return WatermarkFactory.createWatermarkList().get(
                    mAppConfig.getWaterMarkIndex());
        }
    }

    /**
     * Applies a filter chosen later on, with the same capture-page rotation that loadImage used.
     */
    public void setFilter(Filter filter) {
        mFilterView.setFilter(filter, mFilterRotateDegree);
        Log.d("editor_debug", "Pre Editor FilterRotate 2:" + mFilterRotateDegree);
    }

    /**
     * Slides the save text up 100 dp from below while fading from 0.1 to 1 over 150 ms, then
     * schedules the hide after 1000 ms. It also queues what-code 4098 on mHandler after 500 ms.
     */
    public void showSaveToast() {
        findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.VISIBLE);
        int delta = DensityUtil.dip2px(this, 100);
        Animation trans = new TranslateAnimation(0, 0, delta, 0);
        Animation fade = new AlphaAnimation(0.1f, 1.0f);
        trans.setDuration(ANIMATION_DELAY_TIME);
        fade.setDuration(ANIMATION_DELAY_TIME);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(trans);
        set.addAnimation(fade);
        set.setFillEnabled(true);
        findViewById(R.id.pre_edit_save_toast_text).setAnimation(set);
        set.startNow();
        mHandler.removeCallbacks(hideSaveToastRunnable);
        mHandler.postDelayed(hideSaveToastRunnable, DISPLAY_DELAY_TIME);
        mHandler.sendEmptyMessageDelayed(4098, 500);
    }

    @Override
    protected void onResume() {

        // Runs the start trace, ad load and analytics event first. The beauty engine is reset into
        // editor mode before the views resume and before super.onResume.
        AppStartTrace.setLauncherActivityOnResumeTime(
                "com.melnetor.selfie.editor.PreEditorActivity");

        ShareAds.loadAd(this);
        OnEvent_2_20_B.onEventWithoutArgs(getApplicationContext(), "preedit_onresume");

        BeautyUtil.beautifyUnInit();
        BeautyUtil.beautifySetIsEditor(true);
        mFilterView.onResume();
        mModeView.resume();

        super.onResume();
    }

    @Override
    protected void onPause() {

        // Sets the paused flag, then pauses both views before the superclass.
        mIsPaused = true;
        mFilterView.onPause();
        mModeView.pause();
        super.onPause();
    }

    /**
     * Capture taps do nothing in this screen.
     */
    @Override
    public void onTouchCapture(float x, float y) {
    }

    @Override
    public void onTouchDown() {
        // A tap first closes any open menu. Only when no menu is showing does it toggle the
        // brightness seek bar.
        if (mModeView != null) {
            if (mModeView.isMenuVisible()) {
                mModeView.hideMenus();
            } else {
                mModeView.showOrHideBrightSeekbar();
            }
        }
    }

    // 滑动屏幕切换滤镜
    @Override
    public void onChangeFilter(int index) {
        // The index is an offset from the current adapter position. For example, current 3 and
        // index -1 gives target 2 with direction -1, and any positive index gives direction 1.
        int target = mModeView.mFilterRecyclerAdapter.getCurrentIndex() + index;
        mModeView.setFilter(target, index > 0 ? 1 : -1);
    }

    // 显示原始图像，有贴纸时不切换
    @Override
    public void onShowOriginalImg(boolean isTouching) {
        if (TextUtils.isEmpty(CameraStickerManager.getInstance().getCurrentStickerRes())) {
            // isTouching is true while the finger is down and false when it lifts, which switches
            // the preview between the unfiltered and filtered image.
            if (isTouching) {
                mFilterView.showOriginalImg();
            } else {
                mFilterView.showEffectImg();
            }
        }
    }

    @Override
    public void onChangeFilterStrength(float delta, boolean direction) {

    }

    /**
     * Runs only once storage permission is granted. Rendering and writing happen on a background
     * job, and the analytics map is filled on the calling thread right after the job starts.
     */
    public void savePicture(saveDoneCallback callback) {
        if (PermissionUtil.requestExternalStoragePermission(this)) {
            Util.startBackgroundJob(this, new Runnable() {
                @Override
                public void run() {
                    // A single timestamp names the JPEG and dates the MediaStore entry.
                    long saveImageDate = System.currentTimeMillis();
                    Uri insUri = null;
                    ArrayList<Uri> uriList = mAppConfig.getReturnUriList();    //取出图片Uri列表
                    // An unmodified image is not rendered again, so the callback receives whatever
                    // mSavePath and mSaveUri already hold, which may be null.
                    if (mFilterView.isModified()) {
                        // Without usable storage, the callback gets null for both path and URI on
                        // the UI thread, and nothing is written.
                        if (!StorageUtil.checkStorage()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.saveDone(null, null);
                                }
                            });
                            return;
                        }
                        StorageUtil.ensureOSXCompatible();

                        // The timestamped path is the default. For capture intents, any
                        // file-scheme URI in the return list replaces it, and the last one in the
                        // list wins.
                        mSavePath = CameraUtil.createJpegPath(saveImageDate);
                        if (isStartFromCaptureIntent && uriList != null && uriList.size() > 0) {
                            for (Uri uri : uriList) {
                                if (uri.getScheme().equals("file")) {
                                    mSavePath = uri.getPath();
                                }
                            }
                        }
                        // The bling mask is switched off for the saved render only. onCreate turns
                        // it back on for the next time the screen opens.
                        BlingEffect.SAVE_MASK = false;
                        // A watermark index of 0 means no watermark. Any other index fetches one
                        // through getWaterMark.
                        Point size = mFilterView.save(mSavePath,
                                mAppConfig.getWaterMarkIndex() == 0 ?
                                        null : getWaterMark());

                        // Resets the beauty engine into editor mode, as onResume does, after save
                        // has used it.
                        BeautyUtil.beautifyUnInit();
                        BeautyUtil.beautifySetIsEditor(true);
                        int orientation = ExifUtil.getOrientation(mSavePath);
                        // A non-positive width or height means the render failed. The failure
                        // message goes to the handler with the save-failed string, and the job
                        // returns without calling the callback.
                        if (size.x > 0 && size.y > 0) {
                            try {
                                // The pixel count, for example 1080 × 1440 = 1555200, is passed
                                // with the path, date and EXIF orientation. An
                                // IllegalArgumentException is swallowed, leaving insUri null.
                                insUri = StorageUtil.insertImageToMediaStore(mSavePath,
                                        saveImageDate, orientation, size.x * size.y, null,
                                        getContentResolver());
                            } catch (IllegalArgumentException e) {
                            }

                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.arg1 = R.string.save_failed_tips;
                            msg.arg2 = 0;
                            msg.what = 4100;
                            mHandler.sendMessage(msg);
                            return;
                        }

                        // The media scanner is told about the new file, and mSaveUri keeps the
                        // file URI rather than the MediaStore URI.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(mSavePath));
                        scanIntent.setData(uri);
                        sendBroadcast(scanIntent);
                        mSaveUri = uri;
                    }

                    // Ordinary launches report the result on the UI thread and stay open.
                    if (isStartFromCaptureIntent == false) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.saveDone(mSavePath, mSaveUri);
                            }
                        });
                    } else {
                        // Waits for the file to appear: at most 10 checks 100 ms apart, so about
                        // one second.
                        for (int i = 10; i > 0 && !(new File(mSavePath)).exists(); i--) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // If the saved JPEG can't be decoded, the screen closes without setting a
                        // result.
                        Bitmap bmpSave = BitmapFactory.decodeFile(mSavePath);

                        if (bmpSave == null) {
                            finishWithoutAnim();
                            return;
                        }

                        // Only non-null content URIs are written, re-encoded as JPEG at quality
                        // 80. File URIs were already used as the save path above.
                        for (Uri uri : uriList) {
                            if (uri == null)
                                continue;
                            if (!uri.getScheme().equals("content"))
                                continue;

                            OutputStream os = null;
                            try {
                                os = getContentResolver().openOutputStream(uri);
                                if (os != null)
                                    bmpSave.compress(Bitmap.CompressFormat.JPEG, 80, os);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } finally {
                                CommonUtil.closeSilently(os);
                            }
                        }

                        // The result carries the MediaStore URI and the "send_path" extra only
                        // when insertion succeeded. Otherwise an empty intent is returned with
                        // RESULT_OK.
                        Intent intentData = new Intent();
                        if (insUri != null) {
                            intentData.setData(insUri);
                            intentData.putExtra("send_path", mSavePath);
                        }

                        // finish is posted to the handler so it runs off this
                        // background thread.
                        setResult(RESULT_OK, intentData);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishWithoutAnim();
                            }
                        });
                    }
                }

            }, mHandler);

            // These values are read from the filter view at the moment of the save request, not
            // after rendering. Both watermark keys hold the same index.
            HashMap<String, String> analyticData = new HashMap<String, String>();
            analyticData.put("filter_name", mFilterView.getFilter().getEnglishName());
            analyticData.put("filter_strength", "" + mFilterView.getStrength());
            analyticData.put("beauty_strength", "" + mFilterView.getBeauty());
            analyticData.put("blur", "" + mFilterView.getBlur());
            analyticData.put("vignette", "" + mFilterView.getVignette());
            analyticData.put("save_origin", "" + mAppConfig.getSaveOriginImageValue());
            analyticData.put("water_mark", "" + mAppConfig.getWaterMarkIndex());
            analyticData.put("water_mark_index", "" + mAppConfig.getWaterMarkIndex());
        }
    }

    /**
     * Lifecycle fragments see every result first. A null data intent skips the switch: request
     * code 2 returns from the shop, and every request code is passed to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLifeFragmentOnActivityResult(requestCode, resultCode, data);
        if (data == null) {
            if (requestCode == CALLER_PREDITOR_ACTIVITY) {
                mModeView.backFromShop();
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case REQUEST_CODE_SHARE:
                    // Home, camera, collage and filter-shop return types are passed up with
                    // RESULT_OK and close this screen. The sticker return type only sets
                    // mJumpToSticker.
                    int returnType = data.getIntExtra("shareActivityReturnType", 0);
                    Log.v("returnType", "#" + returnType);
                    switch (returnType) {
                        case ShareActivity.RETURN_TYPE_HOME:
                            Intent intent = new Intent();
                            intent.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_HOME);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        case ShareActivity.RETURN_TYPE_CAMERA:
                            Intent intent2 = new Intent();
                            intent2.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_CAMERA);
                            setResult(RESULT_OK, intent2);
                            finish();
                            break;
                        case ShareActivity.RETURN_TYPE_OPEN_STICKER:
                            Log.v("PreEditorActivity", "RETURN_TYPE_OPEN_STICKER");
                            mJumpToSticker = true;
                            break;


                        case ShareActivity.RETURN_TYPE_OPEN_COLLAGE:
                            Log.v("PreEditorActivity", "RETURN_TYPE_OPEN_COLLAGE");
                            Intent collageIntent = new Intent();
                            collageIntent.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_OPEN_COLLAGE);
                            setResult(RESULT_OK, collageIntent);
                            finish();
                            break;
                        case ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP:
                            Intent intent3 = new Intent();
                            intent3.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP);
                            setResult(RESULT_OK, intent3);
                            finish();
                            break;
                    }
                    // "toback" names the activity to return to; pass it on unless it is this one
                    if (data != null) {
                        // Compares the extra with this class's canonical name. This can override a
                        // result already set by the return-type switch above.
                        if (data.hasExtra("toback")
                                && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                            Intent intent = new Intent();
                            intent.putExtra("toback", data.getStringExtra("toback"));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    break;
                // Both the filter manager and the shop come back here.
                case REQUEST_CODE_FILTER_MANAGE:
                case CALLER_PREDITOR_ACTIVITY:
                    if (data == null) {
                        mModeView.notfiyFilterWithoutScroll(CameraConfig.getInstance(
                                getApplicationContext()).getLastFilterIndex(), 1);
                    } else {
                        // When a filter was used, the list is opened if hidden and scrolled to the
                        // index equal to the number of filters plus favourites, for example 20 + 3
                        // = 23. backFromShop then runs 50 ms later.
                        if (data.getBooleanExtra("filter_use", false)) {
                            if (mModeView.mFilterListLayout.getVisibility() == View.GONE) {
                                mModeView.showFilterList();
                            }
                            mModeView.scrollFilterVeiw(FilterFactory.getFilters().size() +
                                    FilterFactory.getFavoriteFilters().size());
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mModeView.backFromShop();
                            }
                        }, 50);
                    }
                    break;
                // An OK result only marks the image modified. Otherwise the last saved output is
                // deleted, by file path or through the content resolver, and the image is still
                // marked modified, so the next save renders again.
                case REQUEST_CODE_EDIT:
                    if (mFilterView != null) {
                        if (resultCode == RESULT_OK) {
                            mFilterView.setModified(true);
                            break;
                        }
                        if (mSaveUri != null) {
                            if ("file".equals(mSaveUri.getScheme())) {
                                new File(mSaveUri.getPath()).delete();
                            } else {
                                getContentResolver().delete(mSaveUri, null, null);
                            }
                            mSaveUri = null;
                        }

                        mFilterView.setModified(true);
                    }

                    break;
                // Unmatched request codes with data go to the superclass.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Each call to finish on this activity also clears the sticker manager state after the
     * superclass has finished.
     */
    @Override
    public void finish() {
        super.finish();
        CameraStickerManager.getInstance().reset();
    }

    /**
     * The views are destroyed and nulled after the interstitial ad, and only if they were created.
     */
    @Override
    protected void onDestroy() {
        if (ShareAds.get() != null) {
            ShareAds.get().destoryInterstitalAd();
        }

        if (mModeView != null) {
            mModeView.destroy();
            mModeView = null;
        }
        if (mFilterView != null) {
            mFilterView.onDestroy();
            mFilterView = null;
        }
        super.onDestroy();
    }

    /**
     * Back is handled on key release. The mode view may consume it; otherwise the default dispatch
     * applies.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (mModeView.onBackClick()) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Forwards to the mode view when it still exists.
     */
    @Override
    public void clearAdView() {
        if (mModeView != null) {
            mModeView.clearAdView();
        }
    }

    /**
     * Records the start time in the app start trace before super.onStart.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(
                "com.melnetor.selfie.editor.PreEditorActivity");
        super.onStart();
    }

    /**
     * Called on the UI thread, with null for both arguments when storage is unavailable. It is not
     * called after a failed render or for capture-intent launches.
     */
    interface saveDoneCallback {
        void saveDone(String path, Uri uri);
    }

}

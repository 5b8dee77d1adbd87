/*
 * Edits a photo with makeup templates and sends the result on to a share screen. onCreate reads
 * the image location from the intent, starts a thread that loads the local templates, and starts a
 * background job that loads and sometimes face-crops the photo. That job waits for the template
 * thread, then applies the chosen template at the default strength through MakeUpEngine. Later
 * template picks, seek-bar changes and manual face points go back through doMakeUpEffect. Several
 * threads share mOriBmp, mAllTemplate, mTemplate and mCurrClickIndex: the loader thread, the shop
 * presenter's callback, background jobs and the UI thread. Saving writes a watermarked JPEG,
 * registers it with the media store and opens the share screen.
 */
package com.melnetor.selfie.makeup;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.ads.setting.ShareAds;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.gallery.ShareConstant;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_40;
import com.melnetor.onevent.OnEvent_2_60;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.PreviewLayoutManager;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.selfie.makeup.res.LocalTemplate;
import com.melnetor.selfie.makeup.res.ResManager;
import com.melnetor.selfie.makeup.res.YunTemplate;
import com.melnetor.selfie.makeup.widget.MakeListItemView;
import com.melnetor.selfie.makeup.widget.MakeupRecyclerAdapter;
import com.melnetor.selfie.makeup.widget.MinorAdjustView;
import com.melnetor.selfie.makeup.widget.ScaledImageView;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.widget.ResourcePurchaseUtil;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.CompatibilityUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.share.utils.ToastUtil;
import com.melnetor.util.Util;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.MKFacePointActivity;
import com.melnetor.util.CameraUtil;
import com.melnetor.util.StorageUtil;
import com.cydelor.engine.MakeUpEngine;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;
import com.cydelor.shop.util.NetworkUtil;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkFactory;
import com.cydelor.watermark.WatermarkListView;
import com.cydelor.watermark.WatermarkRecyclerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Activity(path = "makeup")
public class MakeupActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MakeupRecyclerAdapter.OnItemSelectedListener,
        IShopViews.IShopResourceRecommendView {

    /**
     * Intent extra that, when true, makes loadImage flip the photo horizontally. The same flag is
     * passed on to MKFacePointActivity.
     */
    public static final String INTENT_EXTRA_MIRROR = "mirror";
    /**
     * Request code for the share screen. onActivityResult uses it to pass a "toback" result
     * further up the activity stack.
     */
    public static final int REQUEST_CODE_SHARE = 0x0002;
    /**
     * Request code for MKFacePointActivity. Its result carries the FaceInfo that the user placed
     * by hand.
     */
    public static final int MAKEUP_REQUEST_CODE_FACE = 0x1101;
    public static final int MAKEUP_REQUEST_CODE_SHARE = 0x1102;
    /**
     * Values of KEY_FROM_ACTIVITY. Gallery photos are always crop candidates in initMakeUp, while
     * camera photos are candidates only with the "crop" extra. save() reports camera versus
     * gallery.
     */
    public static final int FROM_CAMERA_ACTIVITY = 1;
    public static final int FROM_GALLERY_ACTIVITY = 2;
    public static final String KEY_FROM_ACTIVITY = "share_from_activity";
    /**
     * Caps passed as both bounds to BitmapUtil.getBitmap. loadImage picks one by device memory:
     * LOW below 512 MB, MID below 1024 MB, otherwise HIGH.
     */
    private static final int MAX_IMAGE_WIDTH_HIGH = 1600;
    private static final int MAX_IMAGE_WIDTH_MID = 1200;
    private static final int MAX_IMAGE_WIDTH_LOW = 1024;
    /**
     * Strength used whenever a template is applied without the seek bar. onItemMakeUp sets the bar
     * to max times this, for example 100 × 0.8 = 80.
     */
    private static final float DEFAULT_LEVEL = 0.8f;
    private static final String TAG = MakeupActivity.class.getSimpleName();
    private ScaledImageView mIvShow;
    private RecyclerView mRvMakeup;
    private int mWidth;
    private int mHeight;
    /**
     * Working bitmap. It is passed to each engine effect and compare call and then shown again, so
     * the displayed result always comes from this one object.
     */
    private Bitmap mOriBmp;
    private SeekBar mSeekBar;
    private TextView mTvProgress;
    private ImageButton mCompareBtn;
    /**
     * Set by saveData. save() reuses the saved file only while both of these are non-null and
     * nothing has changed since.
     */
    private String mSavePath = null;
    private Uri mSaveUri = null;
    private ResManager mResManager;
    private Uri mUri;
    boolean mMirror;
    private MakeUpEngine mEngine;
    private ImageView mIvBack;
    private ImageView mIvSave;
    private MakeupRecyclerAdapter mAdapter;
    /**
     * Set when a template effect is applied. It triggers the quit confirmation in onBackPressed
     * and forces a new file in save().
     */
    private boolean mIsModify = false;
    private boolean mIsWMModify = false;
    /**
     * Template list shown by the adapter. Cloud (YunTemplate) entries are kept at the front and
     * local ones after them. It is filled by the loader thread and the shop callback, and edited
     * on download events.
     */
    private List<LocalTemplate> mAllTemplate = new ArrayList<>();
    /**
     * Template currently applied. It is restored in onCreate from the resource path saved by
     * doMakeUpEffect, but only if that template is still available.
     */
    private LocalTemplate mTemplate = null;
    private View mLoadPointView;
    private WatermarkListView mWatermarkListView = null;
    protected Animation mShowWatermarkAnim = null;
    protected Animation mHideWatermarkAnim = null;
    private int mCurrWMIndex = 0;
    private int mMaxImgWidth = MAX_IMAGE_WIDTH_HIGH;
    private MinorAdjustView mMinorAdjustView = null;
    private String mPath = "";
    private int mFromActivity;
    /**
     * Folder name from the intent. updateAllTemplates selects the template whose path ends with
     * makeup_v2/<name>, overriding the restored choice.
     */
    public String mMakeupTemplateName = null;
    private MakeListItemView mItemStore = null;
    private ImageView mMakeUpNewTag;
    private ShopResourceRecommendPresenter mShopResourceRecommendPresenter = null;
    /**
     * Template loader thread. initMakeUp's job and onShopResourceInfoAttached both join it before
     * reading mAllTemplate.
     */
    private Thread mLoadResThread;
    /**
     * Number of faces from the last detection, or 1 after manual placement. Effects run only when
     * it is positive; otherwise the no-face dialog is shown.
     */
    private int mFaceCount;
    private byte[] mBuff = null;
    private ImageView mMinorOpenBtn;
    /**
     * Set just before the engine call in doMakeUpEffect. It is cleared on the UI thread only after
     * the result is displayed, so calls in between return without work.
     */
    boolean mIsEffectRunning = false;
    /**
     * Adapter position of the selected template. It is -1 when getIndexFromList finds no match.
     */
    private int mCurrClickIndex;
    private boolean isPause = false;
    /**
     * Last seek value as a percentage, used only by the save analytics. It starts at 80 to match
     * DEFAULT_LEVEL.
     */
    private int mCurrProgress = 80;
    protected Handler mUiHandler = new Handler();
    private Dialog faceDialog;
    /**
     * Posted by showProgressText one second after each seek change. Any earlier post is removed
     * first, so the label hides one second after the last change.
     */
    Runnable mHideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            mTvProgress.setVisibility(View.GONE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setFillEnabled(true);
            mTvProgress.setAnimation(animationSet);
            animationSet.startNow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.selfie.makeup.MakeupActivity");

        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_makeup);
        mShopResourceRecommendPresenter = new ShopResourceRecommendPresenter(this);
        mShopResourceRecommendPresenter.registeListener(this);

        // The data URI is the default source. A non-empty "path" extra replaces it with a file URI
        // for that path.
        mUri = getIntent().getData();
        mMirror = getIntent().getBooleanExtra(INTENT_EXTRA_MIRROR, false);
        mFromActivity = getIntent().getIntExtra(KEY_FROM_ACTIVITY, 0);
        if (getIntent().hasExtra("makeup_resfolder_name")) {
            mMakeupTemplateName = getIntent().getStringExtra("makeup_resfolder_name");
        }

        mEngine = new MakeUpEngine(getApplicationContext());
        mPath = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(mPath)) {
            mUri = Uri.fromFile(new File(mPath));
        }

        // Without any image source there is nothing to edit, so the activity closes before any
        // further setup.
        if (mUri == null) {
            finish();
            return;
        } else {
            Log.e("xuu", "mPath:" + mPath);
            if (!TextUtils.isEmpty(mPath)) {
                // inJustDecodeBounds reads only the header, with no pixels. The engine gets the
                // full original size, for example 4000x3000, even though the working bitmap is
                // later scaled down to mMaxImgWidth.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPath, options);
                mEngine.mOriWidth = options.outWidth;
                mEngine.mOriHeight = options.outHeight;
                Log.e("xuu", "ori w:" + mEngine.mOriWidth + " h:" + mEngine.mOriHeight);
            }
        }

        if (mConfig.appContext == null) {
            mConfig.appContext = getApplicationContext();
        }

        // Restores the template saved by the last doMakeUpEffect. A template whose resources are
        // gone is dropped so the loader can choose one.
        String preTemplatePath = mConfig.getMakeUpItemIndex();
        if (!TextUtils.isEmpty(preTemplatePath)) {
            mTemplate = new LocalTemplate(getApplication(), preTemplatePath);
            if (!mTemplate.isTemplateAvailable()) {
                mTemplate = null;
            }
        }

        mResManager = new ResManager(getApplication());
        // Order matters. initControl creates mIvShow and mMinorAdjustView, which initWaterMark and
        // the jobs use. mLoadResThread must be started by initMakeupTemplate before initMakeUp's
        // job reaches its join.
        initControl();
        initWaterMark();
        initMakeupTemplate();
        initMakeUp();
    }

    // Reads the data from the assets first, then falls back to the file system.
    private byte[] loadBuff(String url) {
        File filename = new File(url);
        // The buffer is sized to the file length, or 1024 bytes when that length is 0. The asset
        // loop uses it only as a chunk buffer and returns the collected bytes at their exact size.
        // The file fallback does one read into it, and returns null on an I/O error.
        byte buff[] = new byte[(int) filename.length()];
        if (buff.length == 0 || buff == null) {
            buff = new byte[1024];
        }

        InputStream ins = null;
        try {
            ins = getAssets().open(url);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int read;
            while ((read = ins.read(buff)) != -1) {
                baos.write(buff, 0, read);
            }
            buff = baos.toByteArray();
        } catch (IOException e) {
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException IOe) {
            }

            InputStream in = null;
            try {
                in = new FileInputStream(filename);
                in.read(buff);
            } catch (IOException Ioe) {
                StackTraceElement[] sts = Ioe.getStackTrace();
                Log.e(TAG, "Err in loadBuff IOException--->Line" + sts[0].getLineNumber());
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                    }
                }
            }
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
        return buff;
    }

    private void initWaterMark() {

        // Watermarking is set up only when the stored index is above 0. Otherwise
        // mWatermarkListView and both animations stay null.
        if (PreviewLayoutManager.mAppConfig.getWaterMarkIndex() > 0) {
            mShowWatermarkAnim = AnimationUtils.loadAnimation(this, R.anim.push_in);
            mHideWatermarkAnim = AnimationUtils.loadAnimation(this, R.anim.push_out);

            mCurrWMIndex = mConfig.getWaterMarkIndex();
            mIvShow.setWaterMark(getWaterMark(), mCurrWMIndex);
            mIsWMModify = true;

            mWatermarkListView = (WatermarkListView) findViewById(R.id.watermark_list);
            mWatermarkListView.setCurrentIndex(mCurrWMIndex);
            mWatermarkListView.setDownClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    hideWatermarkListView();
                }
            });

            mWatermarkListView.setOnWaterSelectedListener(new WatermarkRecyclerAdapter.OnWatermarkSelectedListener() {

                @Override
                public void onWatermarkSelected(Watermark watermark, int position) {
                    mCurrWMIndex = position;
                    mIvShow.setWaterMark(watermark, position);
                    mIsWMModify = true;
                    try {
                        // The stored index is the watermark's position in a freshly built factory
                        // list, found with indexOf. Any exception leaves the stored value as it
                        // was.
                        mConfig.setWaterMarkIndex(WatermarkFactory.createWatermarkList().indexOf(watermark));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private void startWaterMarkLoadAnim() {
        if (PreviewLayoutManager.mAppConfig.getWaterMarkIndex() > 0) {
            if (mConfig.getWaterMarkFirstLoad()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWatermarkListView();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideWatermarkListView();
                            }
                        }, 1000);
                    }
                });
            }
        }
    }

    public void showWatermarkListView() {
        // Animates only when the list is hidden, so repeated calls do not restart the push-in.
        // bringToFront keeps it above the image.
        if (mWatermarkListView.getVisibility() != View.VISIBLE) {
            mWatermarkListView.setVisibility(View.VISIBLE);
            mWatermarkListView.startAnimation(mShowWatermarkAnim);
            mWatermarkListView.bringToFront();
        }
    }

    private void hideWatermarkListView() {
        mWatermarkListView.setVisibility(View.GONE);
        mWatermarkListView.startAnimation(mHideWatermarkAnim);
    }

    public Watermark getWaterMark() {
        // An index of 0 or below means no watermark. Any other value is used directly as a
        // position in a new factory list.
        if (mConfig.getWaterMarkIndex() <= 0) {
            return null;
        } else {
            return WatermarkFactory.createWatermarkList().get(mConfig.getWaterMarkIndex());
        }
    }

    public Bitmap addWaterMark() {
        // saveData compresses this result and then recycles it, unless it is the same object as
        // mOriBmp.
        return mIvShow.addWaterMark(mOriBmp);
    }

    private void initControl() {
        mMakeUpNewTag = (ImageView) findViewById(R.id.makeup_image_new_icon);
        mItemStore = (MakeListItemView) findViewById(R.id.item_makeup_list_store);
        mItemStore.setMakeupThumb(R.drawable.store_filter_selector);
        mItemStore.setMakeUpName(getResources().getString(R.string.filter_shop_more));
        mItemStore.hideSelCover();
        mItemStore.setOnClickListener(this);

        mIvBack = (ImageView) findViewById(R.id.iv_makeup_back);
        mIvBack.setOnClickListener(this);
        mIvSave = (ImageView) findViewById(R.id.iv_makeup_save);
        mIvSave.setOnClickListener(this);

        mIvShow = (ScaledImageView) findViewById(R.id.iv_display);
        mIvShow.setOnViewClickListener(mScaledImageViewClickListener);
        mCompareBtn = (ImageButton) findViewById(R.id.makeup_btn_compare);
        mCompareBtn.setOnTouchListener(mCompareListener);
        // The compare button, seek bar and adjust button stay disabled until doMakeUpEffect has
        // shown the first result.
        mCompareBtn.setEnabled(false);

        mSeekBar = (SeekBar) findViewById(R.id.makeup_seek);
        mSeekBar.setEnabled(false);
        mTvProgress = (TextView) findViewById(R.id.tv_showProgress);
        mTvProgress.setShadowLayer(3f, 0f, 1f, Color.parseColor("#4D000000"));
        mSeekBar.setOnSeekBarChangeListener(this);

        mRvMakeup = (RecyclerView) findViewById(R.id.rv_makeup);
        mRvMakeup.setHasFixedSize(true);
        mRvMakeup.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvMakeup.setLayoutManager(linearLayoutManager);
        mAdapter = new MakeupRecyclerAdapter(this, this);
        mRvMakeup.setAdapter(mAdapter);

        mLoadPointView = findViewById(R.id.minor_adjust_point_view);
        // The empty listener makes the overlay clickable, so taps on it are consumed there while
        // it covers the editor.
        mLoadPointView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // MinorAdjustView calls back through doMakeUp, which applies the current template again
        // after the user moves the face points.
        mMinorAdjustView = new MinorAdjustView(this, mEngine, new MinorAdjustView.MakeUpListeren() {
            @Override
            public void doMakeUp() {
                onItemMakeUp();
            }
        });
        mMinorOpenBtn = (ImageView) findViewById(R.id.adjust_btn);
        mMinorOpenBtn.setEnabled(false);
        mMinorOpenBtn.setVisibility(View.GONE);
        mMinorOpenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMinorAdjustView.setImage(mOriBmp);
                showMinorAdjust();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mIvBack != null) {
                mIvBack.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            }
            if (mIvSave != null) {
                mIvSave.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            }
        }

        // The shop "new" badge follows a stored preference, which the store item's click handler
        // clears.
        mMakeUpNewTag.setVisibility((boolean) SharedPreferencesUtil.get(this, "spkey_shop_newtag_16_enable", false) ? View.VISIBLE : View.GONE);
    }

    private void initMakeUp() {
        // Runs off the UI thread through Util.startBackgroundJob. Every UI change inside is posted
        // with runOnUiThread.
        Util.startBackgroundJob(this, new Runnable() {

            @Override
            public void run() {
                Bitmap src = null;
                if (mUri != null) {
                    // The photo is decoded only when no live working bitmap exists. A decode
                    // failure finishes the activity.
                    if (mOriBmp == null || mOriBmp.isRecycled()) {
                        src = loadImage(mUri);
                        if (src == null) {
                            MakeupActivity.this.finish();
                            return;
                        }
                    }
                }
                mWidth = src.getWidth();
                mHeight = src.getHeight();

                mEngine.initEngine(src);

                // Portrait images get width/height rounded to two decimals, while landscape or
                // square images keep 1.0. Anything outside 0.7–0.8 counts as needing a crop. For
                // example, 1080x1920 gives 0.56 and is cropped, 3000x4000 gives 0.75 and is not,
                // and 4000x3000 gives 1.0 and is cropped.
                float ratio = 1.0f;
                if (mWidth < mHeight) {
                    ratio = Math.round(mWidth * 1.0f / mHeight * 100.0f) / 100.0f;
                }
                boolean isScale = false;

                if (ratio < 0.7f || ratio > 0.8f) {
                    isScale = true;
                }
                Log.e("xuu", "isScale:" + isScale + " scale:" + ratio);

                // Only gallery photos, or camera photos that carry the "crop" extra, may be
                // cropped.
                boolean bNeedCrop = ((mFromActivity == FROM_GALLERY_ACTIVITY) || ((mFromActivity == FROM_CAMERA_ACTIVITY)
                        && getIntent().getBooleanExtra("crop", false))) ? true : false;
                if (bNeedCrop && isScale) {
                    LogUtil.startLogTime("JNI face Rect");
                    int flag = 0;
                    // The first detection before cropping uses flag 0. Every path that ends
                    // without a crop detects again with flag 1.
                    mFaceCount = mEngine.detectFacePoint(flag);
                    LogUtil.stopLogTime("JNI face Rect");

                    // File size in whole megabytes by integer division, for example 1,900,000
                    // bytes → 1855 KB → 1 MB. Only files under 2 MB have their bytes loaded for
                    // the engine.
                    int len = TextUtils.isEmpty(mPath) ? 0 : (int) new File(mPath).length();
                    len /= 1024;
                    len /= 1024;
                    if (len < 2 && !TextUtils.isEmpty(mPath)) {
                        mEngine.mBuffData = loadBuff(mPath);
                    }

                    Log.e("xuu", "len:" + len);
                    // When no face is found, this engine call runs before getCropRect so a crop
                    // rectangle can still be produced.
                    if (mFaceCount <= 0) {
                        mEngine.creatNoFaceCenterData();
                    }

                    boolean bJavaCrop = false;
                    // The engine crops the raw bytes only for unmirrored JPEG files (or an empty
                    // path) under 2 MB whose bytes could be read. In every other case the crop is done below
                    // with Bitmap.createBitmap.
                    if (TextUtils.isEmpty(mPath) || mPath.endsWith("jpg") || mPath.endsWith("jpeg")) {
                        bJavaCrop = (len < 2 && mEngine.mBuffData != null && !mMirror) ? true : false;
                    }
                    RectF rect = mEngine.getCropRect(bJavaCrop);
                    if (!bJavaCrop) {
                        Log.e("xuu", "jave crop");
                        LogUtil.startLogTime("jave crop Button");
                        Bitmap cropBitmap = null;
                        // A null rectangle means no crop. The else branch then keeps the full
                        // source and detects again.
                        if (rect != null) {
                            cropBitmap = Bitmap.createBitmap(src, (int) rect.left, (int) rect.top,
                                    (int) rect.width(), (int) rect.height());
                        }
                        LogUtil.stopLogTime("jave crop Button");
                        LogUtil.startLogTime("faceOutLine");
                        if (cropBitmap != null) {
                            doCropAfterMakeUp(cropBitmap);
                            LogUtil.stopLogTime("faceOutLine");
                        } else {
                            flag = 1;
                            mFaceCount = mEngine.detectFacePoint(flag);
                            mOriBmp = src;
                        }
                    } else {
                        Log.e("xuu", "JNI crop");
                        LogUtil.startLogTime("JNI crop Button");
                        // The engine returns the cropped region as bytes. These are decoded within
                        // the same mMaxImgWidth bounds as the original photo.
                        mBuff = mEngine.getCropBuffData(rect);
                        LogUtil.stopLogTime("JNI crop Button");
                        Bitmap cropBitmap = BitmapUtil.getBitmap(mBuff,
                                mMaxImgWidth, mMaxImgWidth);
                        LogUtil.startLogTime("face check");
                        if (cropBitmap != null) {
                            doCropAfterMakeUp(cropBitmap);
                            LogUtil.stopLogTime("face check");
                        } else {
                            flag = 1;
                            mFaceCount = mEngine.detectFacePoint(flag);
                            mOriBmp = src;
                        }
                    }
                } else {
                    int flag = 1;
                    mFaceCount = mEngine.detectFacePoint(flag);
                    mOriBmp = src;
                }

                // The photo is shown before waiting for the template loader, so it appears even if
                // template loading is slow.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mOriBmp != null && !mOriBmp.isRecycled()) {
                            mIvShow.setImageBitmap(mOriBmp);
                        }
                    }
                });

                try {
                    // Waiting here guarantees that mTemplate and mAllTemplate have been filled
                    // before the default template is applied.
                    mLoadResThread.join();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // With a face, the adjust points are set up and the current template is applied
                // once at DEFAULT_LEVEL. Without a face, the user is asked to place the points by
                // hand.
                if (mFaceCount > 0) {
                    mMinorAdjustView.initPoints();
                    if (mEngine != null && mEngine.isAvailable() && mTemplate != null && !mIsEffectRunning) {

                        if (mTemplate != null && mTemplate.isTemplateAvailable()) {
                            Map<String, String> args = new HashMap<String, String>();
                            args.put("category", OnEvent_2_61.getCategoryString(16));
                            args.put("type", "local");
                            args.put("photoboothv2", mTemplate.getENName());
                            OnEventKeys.onEventWithArgs(getApplicationContext(),
                                    "editpage_resource_click", args);
                            doMakeUpEffect(DEFAULT_LEVEL);
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showEnsureFaceDialog();
                        }
                    });
                }
            }
        }, mHandler);
    }

    private void generateTemplateOrTemplateIndex() {
        // With no template, the first local one is used. Otherwise its position is looked up by
        // resource path, falling back to the first local one when it is not in the list.
        if (mTemplate == null && mAllTemplate != null && mAllTemplate.size() > 0) {
            mTemplate = getFirstLocalTemplate();
        } else {
            mCurrClickIndex = getIndexFromList(mAllTemplate, mTemplate);
            if (mCurrClickIndex == -1) {
                mTemplate = getFirstLocalTemplate();
            }
        }
    }

    private void doCropAfterMakeUp(Bitmap bmp) {
        // Both sides are trimmed down to multiples of 8, for example 1083x1445 → 1080x1440. The
        // engine is then reset and given the cropped bitmap, because it was initialised with the
        // uncropped source.
        if (bmp.getWidth() % 8 != 0 || bmp.getHeight() % 8 != 0) {
            mOriBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() / 8 * 8,
                    bmp.getHeight() / 8 * 8);
            bmp.recycle();
        } else {
            mOriBmp = bmp;
        }

        mWidth = mOriBmp.getWidth();
        mHeight = mOriBmp.getHeight();
        mEngine.unInit();
        mEngine.initEngine(mOriBmp);
        mFaceCount = mEngine.detectFacePoint(1);
    }

    /**
     * Cloud templates are skipped because their files are not downloaded yet. The index of the
     * local template found is stored in mCurrClickIndex.
     */
    public LocalTemplate getFirstLocalTemplate() {
        LocalTemplate localTemplate = null;
        if (mAllTemplate != null && mAllTemplate.size() > 0) {
            for (int i = 0; i < mAllTemplate.size(); i++) {
                localTemplate = mAllTemplate.get(i);
                if (localTemplate != null && !(localTemplate instanceof YunTemplate)) {
                    mCurrClickIndex = i;
                    return localTemplate;
                }
            }
        }
        return localTemplate;
    }

    @Override
    public void onItemSelected(final MakeListItemView view, final LocalTemplate template, final int position) {
        // A cloud template with no network only shows a toast, and the current selection is kept.
        if (template != null && template instanceof YunTemplate && !NetworkUtil.isNetworkAvailable(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShortToast(MakeupActivity.this, R.string.sns_msg_network_unavailable);
                }
            });
        } else {
            mTemplate = template;
            mCurrClickIndex = position;
            if (template instanceof YunTemplate) {
                final String zipUrl = ((YunTemplate) template).getZipUrl();
                view.setTag(position);
                // The adapter records the downloading position, and the item switches from its
                // download icon to a progress bar until a success or failure callback runs.
                mAdapter.addDownLoadIndex(position);
                view.setDownIconVisible(View.GONE);
                view.setProgressDownloadVisible(View.VISIBLE);
                mResManager.downLoadYunTemplate(view, template, new ResourceDownloadListener() {

                    @Override
                    public void onDownloadSucceed() {
                        view.setProgressDownloadVisible(View.GONE);
                        mAdapter.removeDownLoadIndex(position);
                        mResManager.removeZipUrl(zipUrl);
                        String zipPath = new File(template.getResPath()).getName();
                        // The same event object is sent twice. Action 1 inserts the downloaded
                        // template into the list, then action 2 selects and applies it, which
                        // needs the insertion to have happened first.
                        ResourceInfo event = ((YunTemplate) template).getShopResourcePackageV2().getResourceInfo();
                        event.setAction(1).setResourceName(zipPath);
                        onShopResourceInfoEventAttached(event);
                        event.setAction(2);
                        onShopResourceInfoEventAttached(event);
                        ResourceOrder.add(((YunTemplate) template).getShopResourcePackageV2().getShoptype(),
                                16, zipPath);
                    }

                    @Override
                    public void onDownloadFailed(String msg) {
                        ToastUtil.showShortToast(MakeupActivity.this, R.string.sns_msg_network_unavailable);
                        view.setDownIconVisible(View.VISIBLE);
                        view.setProgressDownloadVisible(View.GONE);
                        mAdapter.removeDownLoadIndex(position);
                        mResManager.removeZipUrl(zipUrl);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        view.updateProgress(progress);
                    }
                });
            } else {
                onItemMakeUp();
            }
        }
    }

    private void onItemMakeUp() {
        // Effects need a face. The seek bar is reset to the default strength either way, on the
        // calling thread.
        if (mFaceCount > 0) {
            Util.startBackgroundJob(this, new Runnable() {

                @Override
                public void run() {
                    doMakeUpEffect(DEFAULT_LEVEL);
                }
            }, mHandler);
        } else {
            showEnsureFaceDialog();
        }
        mSeekBar.setProgress((int) (mSeekBar.getMax() * DEFAULT_LEVEL));
    }


    /**
     * Synchronized, so background jobs started by taps, seek changes and face results run one at a
     * time. The level runs from 0 to 1, as the seek fraction or DEFAULT_LEVEL.
     */
    public synchronized void doMakeUpEffect(float level) {
        if (mIsEffectRunning || mTemplate == null || !mTemplate.isTemplateAvailable()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("beauty_name", mTemplate.getENName());
        OnEvent_2_40.onEventWithArgs(getApplicationContext(), "beautyEdit_beautyItem_click", map);
        // Posted before the engine work: it selects and scrolls to the item and saves the template
        // path that onCreate restores next time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRvMakeup != null && mAdapter != null && mCurrClickIndex > -1) {
                    Log.e("xuan", "111 mCurrClickIndex = " + mCurrClickIndex);
                    mAdapter.setSelectIndex(mCurrClickIndex);
                    mRvMakeup.scrollToPosition(mCurrClickIndex);
                }
                mIsModify = true;
                mCompareBtn.setImageResource(R.drawable.but_original_normal);
                mMinorOpenBtn.setImageResource(R.drawable.makeup_adjust_btn_selector);
                mMinorOpenBtn.setEnabled(true);
                mConfig.saveMakeUpItemIndex(mTemplate.getResPath());
            }
        });

        if (mEngine == null || !mEngine.isAvailable() || mTemplate == null) {
            return;
        }
        mIsEffectRunning = true;

        // The output size is the working bitmap's dimensions recorded at load or crop time.
        mEngine.makeupEffect(mTemplate.getResPath(), mWidth, mHeight,
                level, mOriBmp);

        // Shows the result and turns on compare and seek. Only after that does it clear
        // mIsEffectRunning.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOriBmp != null && !mOriBmp.isRecycled() && mIvShow != null) {
                    mIvShow.setImageBitmap(mOriBmp);
                    if (mMinorAdjustView != null && mMinorAdjustView.mFactPointView != null) {
                        mMinorAdjustView.mFactPointView.setImageBitmap(mOriBmp);
                    }
                }
                mCompareBtn.setEnabled(true);
                mSeekBar.setEnabled(true);
                mIsEffectRunning = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_makeup_back:
                onBackPressed();
                break;
            case R.id.iv_makeup_save:
                // Without a template there is nothing to save.
                if (mTemplate == null) {
                    break;
                }
                // Purchase state 0, or a VIP user, saves directly.
                // State 2 shows the purchase dialog, and any other state shows the share-to-unlock
                // dialog. After a successful unlock, a state of 1 is removed from the list before
                // saving.
                final String zipPath = new File(mTemplate.getResPath()).getName();
                Map<String, String> args = new HashMap<String, String>();
                args.put("category", OnEvent_2_61.getCategoryString(16));
                args.put("photoboothv2", mTemplate.getENName());
                OnEventKeys.onEventWithArgs(getApplicationContext(),
                        "editpage_resource_save", args);
                // The purchase state is looked up by zipPath, the last path segment of the
                // template's resource path.
                final int purchaseState = ResourceOrder.containsInPurchaseOrShareList(
                        16, zipPath);
                if (purchaseState == 0 || AppConfig.getInstance().isVipAds()) {
                    save();
                } else {
                    ResourceInfo mResourceInfo = new ResourceInfo<>(16,
                            zipPath);
                    OnBoolResultListener listener = new OnBoolResultListener() {
                        @Override
                        public void onResultAttached(boolean b) {
                            if (b) {
                                if (purchaseState == 1) {
                                    ResourceOrder.deleteFromPurchaseOrShareList(purchaseState,
                                            16, zipPath);
                                }
                                save();
                            }
                        }
                    };
                    if (purchaseState == 2) {
                        List<ResourceInfo> rInfos = new ArrayList<>();
                        rInfos.add(mResourceInfo);
                        new ResourcePurchaseUtil().showPurchaseUnlockDialog(rInfos, false, this, listener);
                    } else {
                        new ResourceUnlockUtil().showShareUnlockDialog(this, mResourceInfo, listener);
                    }
                }
                break;
            case R.id.item_makeup_list_store:
                // Opening the store clears the badge for good through the preference read in
                // initControl.
                if (mMakeUpNewTag.getVisibility() == View.VISIBLE) {
                    SharedPreferencesUtil.put(this, "spkey_shop_newtag_16_enable", false);
                    mMakeUpNewTag.setVisibility(View.GONE);
                }

                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "beautyEdit_sticker_shop_click");
                Router.getInstance().build("shop")
                        .putExtra("packageCategoryId", 16)
                        .exec(this);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private View.OnTouchListener mCompareListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the button is held down or moved, the engine puts the unedited image into
            // mOriBmp. Releasing it puts the made-up result back. Returning true keeps the touch
            // sequence coming to this listener.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mCompareBtn.setImageResource(R.drawable.but_original_pressed);
                    mEngine.getOriBmp(mOriBmp);
                    if (mOriBmp != null && !mOriBmp.isRecycled()) {
                        mIvShow.setImageBitmap(mOriBmp);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mCompareBtn.setImageResource(R.drawable.but_original_normal);
                    mEngine.getDstBmp(mOriBmp);
                    if (mOriBmp != null && !mOriBmp.isRecycled()) {
                        mIvShow.setImageBitmap(mOriBmp);
                    }
                    break;
            }
            return true;
        }
    };

    private ScaledImageView.ViewClickListener mScaledImageViewClickListener = new ScaledImageView.ViewClickListener() {

        @Override
        public void onWaterMarkClick(View view) {
            Log.e("xuan", "click watermark");
        }

        @Override
        public void onClick(View v) {
            // A tap on the photo closes the watermark list when it is open.
            if (mWatermarkListView != null && mWatermarkListView.getVisibility() == View.VISIBLE) {
                hideWatermarkListView();
            }
        }
    };

    public void closeMinorAdjust() {
        // Reverses showMinorAdjust by showing the top bar again and hiding the point overlay.
        findViewById(R.id.makeup_top_rl).setVisibility(View.VISIBLE);
        mLoadPointView.setVisibility(View.GONE);
    }

    private void showMinorAdjust() {
        mMinorAdjustView.showMinorAdjustView();
        findViewById(R.id.makeup_top_rl).setVisibility(View.GONE);
        mLoadPointView.setVisibility(View.VISIBLE);
        // transformToFace is posted so it runs after the visibility changes above have been
        // processed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMinorAdjustView.transformToFace();
            }
        });
    }

    @Override
    public void onBackPressed() {
        OnEvent_2_40.onEventWithoutArgs(getApplicationContext(), "beautyEdit_back_click");
        // In adjust mode, back closes layers one at a time. First the help view, which is then
        // turned off in preferences, then the guide, and finally the adjustment itself is
        // cancelled.
        if (mLoadPointView.getVisibility() == View.VISIBLE) {
            if (mMinorAdjustView.mHelpView.getVisibility() == View.VISIBLE) {
                AppConfig.getInstance().setPreferenceBooleanValue("key_makeup_help_view", false);
                mMinorAdjustView.mHelpView.setVisibility(View.GONE);
            } else if (mMinorAdjustView.mGuideView.getVisibility() == View.VISIBLE) {
                mMinorAdjustView.mGuideView.setVisibility(View.GONE);
            } else {
                mMinorAdjustView.doCancelBtnClick();
                closeMinorAdjust();
            }
        } else if (mIsModify) {
            final Dialog dialog = NoticeDialog.showNormalAlterDialog(this,
                    getResources().getString(R.string.edt_lnl_quitmsg), null, null);
            dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    MakeupActivity.this.finish();
                }
            });

            dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.selfie.makeup.MakeupActivity");
        ShareAds.loadAd(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Recycles the working bitmap and the shared copy made for the face-point screen, then
        // releases the engine.
        if (mOriBmp != null && !mOriBmp.isRecycled()) {
            mOriBmp.recycle();
            mOriBmp = null;
        }
        if (CommonUtil.mCropBmp != null && !CommonUtil.mCropBmp.isRecycled()) {
            CommonUtil.mCropBmp.recycle();
            CommonUtil.mCropBmp = null;
        }
        mEngine.unInit();
        mEngine = null;
        mIsModify = false;
        if (mMinorAdjustView != null) {
            mMinorAdjustView.destory();
        }
        if (ShareAds.get() != null) {
            ShareAds.get().destoryInterstitalAd();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLifeFragmentOnActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MAKEUP_REQUEST_CODE_FACE://手动取点界面返回
                    FaceInfo face = data.getParcelableExtra("mk_face_info");
                    if (mEngine != null && face != null && mEngine.isAvailable()) {
                        // A manually placed face counts as one face, so later template picks are
                        // allowed. The current template is then applied again in the background.
                        mFaceCount = 1;
                        mEngine.setFace(face);
                        mMinorAdjustView.initPoints();

                        Util.startBackgroundJob(this, new Runnable() {

                            @Override
                            public void run() {
                                if (mIsEffectRunning || mTemplate == null || !mTemplate.isTemplateAvailable()) {
                                    return;
                                }

                                Map<String, String> args = new HashMap<String, String>();
                                args.put("category", OnEvent_2_61.getCategoryString(16));
                                args.put("type", "local");
                                args.put("photoboothv2", mTemplate.getENName());
                                OnEventKeys.onEventWithArgs(getApplicationContext(),
                                        "editpage_resource_click", args);
                                doMakeUpEffect(DEFAULT_LEVEL);
                            }
                        }, mHandler);
                    }
                    break;
                case REQUEST_CODE_SHARE:
                    // "toback" names the activity the share flow should return to. If it is not
                    // this class, the result is passed up and this activity finishes so the stack
                    // unwinds.
                    if (data != null && data.hasExtra("toback") &&
                            !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        Intent intent = new Intent();
                        intent.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void save() {
        // Saving stops when the storage permission is not already granted.
        if (!PermissionUtil.requestExternalStoragePermission(this)) {
            return;
        }
        String come_from = mFromActivity == FROM_CAMERA_ACTIVITY ? "camera" : "gallery";

        HashMap<String, String> map = new HashMap<>();
        map.put("beauty_name", mTemplate.getENName());
        map.put("beauty_level", mCurrProgress + "");
        map.put("come_from", come_from);
        OnEvent_2_40.onEventWithArgs(getApplicationContext(), "beautyEdit_save_click", map);
        // A new file is written only after an edit, a watermark change or when there is no earlier
        // save. For example, saving twice without changes writes once and opens the share screen
        // twice.
        if (mIsModify || mIsWMModify || mSaveUri == null || mSavePath == null) {
            saveData();
            goToShareActivity();
        } else {
            goToShareActivity();
        }
        mIsModify = false;
        mIsWMModify = false;
    }

    private void goToShareActivity() {
        ShareAds.loadAd(this, null, null);
        // Navigation needs the media-store URI from saveData. Without it, nothing opens.
        if (mSaveUri != null) {
            Router.getInstance().build("share")
                    .setData(mSaveUri)
                    .putExtra("shareImagePath", mSavePath)
                    .putExtra(KEY_FROM_ACTIVITY, ShareConstant.FROM_MAKEUP_ACTIVITY)
                    .exec(this, REQUEST_CODE_SHARE);
        }
    }

    private void initMakeupTemplate() {
        mLoadResThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread. When no template was restored, the first one loaded
                // becomes current. The shop callback joins this thread before adding, so the clear
                // cannot remove cloud entries.
                final List<LocalTemplate> list = mResManager.getLocalTemplate(getApplication());
                mAllTemplate.clear();
                for (LocalTemplate t : list) {
                    if (mTemplate == null) {
                        mTemplate = t;
                    }
                    mAllTemplate.add(t);
                }
                updateAllTemplates();
            }
        });
        mLoadResThread.start();
        // Asked once the loader runs, so that the answer can wait for the local templates.
        mShopResourceRecommendPresenter.requestReourcesAsync(16);
    }

    public void updateAllTemplates() {
        // Called from the loader thread and again from the shop callback. The intent's template
        // name, if any, overrides the index resolved here.
        generateTemplateOrTemplateIndex();

        if (!TextUtils.isEmpty(mMakeupTemplateName)) {
            LocalTemplate localTemplate;
            for (int i = 0; i < mAllTemplate.size(); i++) {
                localTemplate = mAllTemplate.get(i);
                if (localTemplate == null) {
                    continue;
                }
                if (localTemplate.getResPath().endsWith("makeup_v2" + File.separator + mMakeupTemplateName)) {
                    mCurrClickIndex = i;
                    mTemplate = localTemplate;
                    break;
                }
            }
        }

        if (mAllTemplate.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.updateData(mAllTemplate);
                    }
                    // The selection is highlighted only once a face exists, because doMakeUpEffect
                    // does the highlighting when it applies the template.
                    if (mFaceCount > 0 && mRvMakeup != null && mAdapter != null && mCurrClickIndex > -1) {
                        mAdapter.setSelectIndex(mCurrClickIndex);
                        mRvMakeup.scrollToPosition(mCurrClickIndex);
                    }
                }
            });
        }
    }

    public boolean isResoureLocal(String templatePath, String resInternalName) {
        if (templatePath != null && resInternalName != null) {
            // Compares the text after the last "/" in each string, and both must contain a "/".
            // For example, "a/b/x" and "c/x" match, but "x" and "c/x" do not.
            int indexTemplatePath = templatePath.lastIndexOf("/");
            int indexInternalName = resInternalName.lastIndexOf("/");
            if (indexTemplatePath > -1 && indexInternalName > -1) {
                if (templatePath.substring(indexTemplatePath + 1).equals(
                        resInternalName.substring(indexInternalName + 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showProgressText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // The bar stays disabled until doMakeUpEffect's UI step turns it back on. A level of
        // 65/100 gives 0.65 and stores 65 for analytics.
        mSeekBar.setEnabled(false);
        Util.startBackgroundJob(this, new Runnable() {

            @Override
            public void run() {
                doMakeUpEffect(seekBar.getProgress() * 1.0f / seekBar.getMax());
            }
        }, mHandler);
        mCurrProgress = (int) (seekBar.getProgress() * 1.0f / seekBar.getMax() * 100);
    }

    private int getIndexFromList(List<LocalTemplate> list, LocalTemplate template) {
        final int N = list.size();
        for (int i = 0; i < N; i++) {
            // Templates are matched by resource path, not object identity. The result is -1 when
            // none matches or the list is empty.
            if (list.get(i).getResPath().equals(template.getResPath())) {
                return i;
            }
        }
        return -1;
    }

    private void showEnsureFaceDialog() {
        if (faceDialog != null && faceDialog.isShowing()) {
            faceDialog.dismiss();
            faceDialog = null;
        }
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(this,
                getResources().getString(R.string.edt_lbl_noface), null, null);

        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The current photo is copied as RGB_565 into CommonUtil.mCropBmp for
                // MKFacePointActivity. Its answer comes back under MAKEUP_REQUEST_CODE_FACE.
                if (mOriBmp != null && !mOriBmp.isRecycled()) {
                    CommonUtil.mCropBmp = mOriBmp.copy(Bitmap.Config.RGB_565, true);
                }
                Intent intent = new Intent();
                intent.putExtra(INTENT_EXTRA_MIRROR, mMirror);
                intent.setClass(MakeupActivity.this, MKFacePointActivity.class);
                startActivityForResult(intent, MAKEUP_REQUEST_CODE_FACE);
            }
        });

        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The dialog is not shown while the activity is finishing, for example after a failed
        // load.
        if (!isFinishing()) {
            dialog.show();
        }
    }


    public void showProgressText(int progress) {
        mTvProgress.setText(progress + "%");
        mTvProgress.setVisibility(View.VISIBLE);
        // Removing the pending hide first means the label stays visible while the user keeps
        // dragging.
        mUiHandler.removeCallbacks(mHideProgressRunnable);
        mUiHandler.postDelayed(mHideProgressRunnable, 1000);
    }

    private synchronized void changeYunTemp2LocalTemp(YunTemplate yunTemplate) {
        if (mAllTemplate == null || mAllTemplate.size() <= 0) {
            return;
        }
        LocalTemplate temp = new LocalTemplate(getApplication(), yunTemplate.getResPath());
        int size = mAllTemplate.size();
        for (int i = 0; i < size; i++) {
            LocalTemplate localTemp = mAllTemplate.get(i);
            if (localTemp.equals(yunTemplate)) {
                mAllTemplate.remove(i);
                mAllTemplate.add(i, temp);
                break;
            }
        }
    }

    private Bitmap loadImage(Uri uri) {
        // Picks the decode bound from device memory, defaulting to the HIGH cap.
        if (!CompatibilityUtil.above512MMemory()) {
            mMaxImgWidth = MAX_IMAGE_WIDTH_LOW;
        } else if (!CompatibilityUtil.above1024MMemory()) {
            mMaxImgWidth = MAX_IMAGE_WIDTH_MID;
        }

        Bitmap result = BitmapUtil.getBitmap(uri, getApplicationContext(), mMaxImgWidth, mMaxImgWidth);
        if (result == null) {
            return null;
        }
        if (mMirror) {
            result = mirrorBitmap(result);
        }

        // Sides are trimmed down to multiples of 8, as in doCropAfterMakeUp. If memory runs out,
        // the untrimmed bitmap is returned.
        if (result.getWidth() % 8 != 0 || result.getHeight() % 8 != 0) {
            try {
                Bitmap bitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth() / 8 * 8,
                        result.getHeight() / 8 * 8);
                result.recycle();
                result = bitmap;
            } catch (OutOfMemoryError e) {
            }
        }
        return result;
    }

    Bitmap mirrorBitmap(Bitmap srcBmp) {
        Bitmap drawBmp;
        drawBmp = Bitmap.createBitmap(srcBmp.getWidth(),
                srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(drawBmp);

        Matrix m = new Matrix();
        // Scaling x by -1 flips the image horizontally. The flipped copy is drawn into a new
        // ARGB_8888 bitmap of the same size and then recycled. The source bitmap is left as it is.
        m.postScale(-1, 1);
        Bitmap srcBmpMirror = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(),
                srcBmp.getHeight(), m, true);
        cv.drawBitmap(srcBmpMirror, new Rect(0, 0, srcBmpMirror.getWidth(),
                        srcBmpMirror.getHeight()),
                new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight()),
                null);
        srcBmpMirror.recycle();
        return drawBmp;
    }

    private void saveData() {
        long dateTaken = System.currentTimeMillis();

        // The file name comes from the capture time, which is also stored in the media store. The
        // JPEG is written at quality 80, registered, and announced to the media scanner. Any
        // exception only shows a toast.
        mSavePath = CameraUtil.createJpegPath(dateTaken);
        StorageUtil.ensureOSXCompatible();
        try {
            FileOutputStream fos = new FileOutputStream(mSavePath);
            Bitmap addWaterMarkBmp = addWaterMark();
            if (addWaterMarkBmp != null && !addWaterMarkBmp.isRecycled()) {
                addWaterMarkBmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                if (addWaterMarkBmp != mOriBmp) {
                    addWaterMarkBmp.recycle();
                }
            }

            mSaveUri = StorageUtil.insertImageToMediaStore(mSavePath,
                    dateTaken, 0, 0, null, getContentResolver());
            Intent scanner = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanner.setData(Uri.fromFile(new File(mSavePath)));
            sendBroadcast(scanner);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.file_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo event) {
        // Receives bus events and the direct calls from a download success. Only events in the
        // makeup category are handled, and only after the adapter exists.
        if (event == null || event.getCategory() != ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP
                || mAllTemplate == null || mAdapter == null) {
            return;
        }
        if (CommonUtil.DEBUG) {
            Log.e("xuan", "onShopResourceInfoEventAttached  resourceName = " + event.getResourceName());
        }

        switch (event.getAction()) {
            case 1:
                if (CommonUtil.DEBUG) {
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                }
                // Action 1 builds the template from the makeup download folder. If it is already
                // listed as a cloud entry, that entry is removed. It is then inserted right after
                // the remaining cloud entries. For example, with [Y1, Y2, L1], downloading Y2
                // removes index 1 and inserts at 1, giving [Y1, new, L1].
                LocalTemplate template = new LocalTemplate(getApplicationContext(), ResourceUtil.DOWNLOAD_FILE_PATH_ES_MAKEUPV2 + event.getResourceName());
                if (!template.isTemplateAvailable()) {
                    return;
                }
                int index = findIndexOfTemplateListByTemplateName(event.getResourceName());
                if (index != -1) {
                    mAllTemplate.remove(index);
                } else {
                    // When nothing is removed, the insert shifts later entries right by one. The
                    // index is raised so a selection at or after the insertion point keeps
                    // pointing at the same entry.
                    mCurrClickIndex++;
                }
                int countYunTemplates = findYunTemplateCounts();
                mAllTemplate.add(countYunTemplates, template);
                mAdapter.updateData(mAllTemplate);
                mAdapter.setSelectIndex(mCurrClickIndex);
                break;

            case 2:
                if (CommonUtil.DEBUG) {
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                }
                // Action 2 selects the template whose path ends with the resource name, then
                // applies it through onItemMakeUp.
                index = findIndexOfTemplateListByTemplateName(event.getResourceName());
                if (index != -1) {
                    mCurrClickIndex = index;
                }
                // If the name is not found, the current index is used, when there is one.
                if (mCurrClickIndex < 0 || mCurrClickIndex >= mAllTemplate.size()) {
                    break;
                }
                mTemplate = mAllTemplate.get(mCurrClickIndex);
                mAdapter.setSelectIndex(mCurrClickIndex);
                onItemMakeUp();
                break;

            default:
                break;
        }
    }

    private int findYunTemplateCounts() {
        // Because cloud entries sit at the front, this count is also the index of the first local
        // template.
        int count = 0;
        for (int i = 0; i < mAllTemplate.size(); i++) {
            if (mAllTemplate.get(i) instanceof YunTemplate) {
                count++;
            }
        }
        return count;
    }

    private int findIndexOfTemplateListByTemplateName(String resourceName) {
        // Matching is by path suffix, and the first match wins.
        for (int i = 0; i < mAllTemplate.size(); i++) {
            if (mAllTemplate.get(i).getResPath().endsWith(resourceName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onShopResourceInfoAttached(List<ShopResourcePackageV2> resources, int category) {
        // Called on the presenter's thread: the local templates are loaded into the list first.
        CommonUtil.joinThreadSilently(mLoadResThread);
        // Each package becomes a YunTemplate at its expected local path. The new entries are put
        // in front of the local templates, and the selection is then recomputed.
        if (resources != null && !resources.isEmpty() && category == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
            List<YunTemplate> yunTemplatelist = new ArrayList<>();
            YunTemplate yunTemplate;
            for (ShopResourcePackageV2 shopResourcePackageV2 : resources) {
                yunTemplate = new YunTemplate(getApplicationContext(), ResourceUtil.getResourceLocalPath(shopResourcePackageV2));
                yunTemplate.setShopResourcePackageV2(shopResourcePackageV2);
                yunTemplate.setName(shopResourcePackageV2.getTitle())
                        .setENName(shopResourcePackageV2.getENTitle())
                        .setThumbUrl(shopResourcePackageV2.getThumburl())
                        .setZipUrl(shopResourcePackageV2.getPackageurl());
                yunTemplatelist.add(yunTemplate);
            }
            if (!yunTemplatelist.isEmpty()) {
                mAllTemplate.addAll(0, yunTemplatelist);
            }
            updateAllTemplates();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.selfie.makeup.MakeupActivity");

        super.onStart();
    }
}

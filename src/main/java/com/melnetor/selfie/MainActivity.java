/*
 * Runs the app's home screen. On creation it measures the screen and loads the home-button
 * configuration. It wires up the camera and settings buttons, picks either a native ad area or a
 * top banner, and adds a pull-down gesture that drags the page and opens the camera. Work on a
 * shared thread pool resyncs subscription purchases about every thirty days to set ad-free status,
 * checks for app updates and logs analytics events. Lifecycle callbacks forward to the main-page
 * ad and flash-ad controllers. onActivityResult routes results from gallery, share, shop and login
 * screens onward, and touch handling shares dragOffset, isDragCamera and static flags across
 * dispatchTouchEvent, the gesture detector and the drag animator.
 */
package com.melnetor.selfie;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.common.push.network.CacheThreadPool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.ads.FlashPageInterstitialAd;
import com.melnetor.ads.mainpage.BaseMainPageFlashAdController;
import com.melnetor.ads.mainpage.IMainAdCondition;
import com.melnetor.ads.mainpage.MainPageAds;
import com.melnetor.ads.setting.ShareAds;
import com.melnetor.ads.shop.ResourceDownloadAds;
import com.melnetor.base.ResourceInfo;
import com.melnetor.event.webfiles.FileDownloadThread;
import com.melnetor.homepage.BreatheInterpolator;
import com.melnetor.homepage.CustomScrollView;
import com.melnetor.homepage.LinearGradientView;
import com.melnetor.homepage.OperationClickCallBack;
import com.melnetor.homepage.bottomlist.BottomListData;
import com.melnetor.homepage.bottomlist.BottomListView;
import com.melnetor.homepage.topbanner.TopBannerLayout;
import com.melnetor.login.LoginManager;
import com.melnetor.onevent.OnEventChangedOnCreate2OnResume;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_15;
import com.melnetor.onevent.OnEvent_2_16;
import com.melnetor.onevent.OnEvent_2_19;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.onevent.OnEvent_2_70;
import com.melnetor.push.firebase.FirebaseAction;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.selfie.editor.advance.EditorActivity;
import com.melnetor.selfie.home.MainButtonPage;
import com.melnetor.selfie.home.PersonalInformationPage;
import com.melnetor.selfie.mainpage.MainpageBackgroundAction;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.setting.BillingPresenter;
import com.melnetor.selfie.setting.SettingActivity;
import com.melnetor.selfie.subscribe.SubscribeManager;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.CommonConfig;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.SelfieUtil;
import com.cydelor.share.utils.ToastUtil;
import com.melnetor.util.Util;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.ad.AdSdk;
import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.fresbo.thumb.ThumbCacher;
import com.cydelor.login.UserInfo;
import com.cydelor.service.BaseManager;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;
import com.cydelor.service.homebutton.HomeButtonInfo;
import com.cydelor.service.homebutton.HomeButtonManager;
import com.cydelor.service.update.CheckUpdateInfo;
import com.cydelor.service.update.CheckUpdateServer;
import com.cydelor.service.user.PushRegServer;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered with the router under the path "main". The ad-condition, banner and list click, and
 * home-button data interfaces let the ad and button managers call back into this activity.
 */
@Activity(path = "main")
public class MainActivity extends BaseLoginActivity implements IMainAdCondition, OperationClickCallBack
, BaseManager.NewDataUpdateListeren{

    public static final String SHORT_CUT_EXTRA = "short_cut";
    /**
     * Request code for the gallery opened on a shortcut launch; when that request returns
     * RESULT_OK with no data, onActivityResult finishes this activity.
     */
    public static final int KEY_SHORT_CUT_TO_GALLERY = 1655;
    private static final String TAG = "MainActivity";
    private static final String URL_BACK_RECOMMENDJSPATH = "market://details?id=com.cydelor.justshot&referrer=utm_source%3Dsweetpopup";
    private static final String JS_PRO_PACKAGE = "com.cydelor.justshot";
    /**
     * Static, so it is shared across instances. dispatchTouchEvent resets it on every ACTION_DOWN,
     * and onScroll will not start a camera drag while it is true.
     */
    public static boolean isHorizontalScroll = false;//是否是水平滑动
    /**
     * The default of 100 is replaced in onCreate by 100dp in pixels, before initControls compares
     * the cached title position against it.
     */
    private static int LIMIT = 100;
    /**
     * While true, onTouchEvent skips the gesture detector entirely, so no pull-down drag can
     * begin.
     */
    public static boolean IS_TOUCH_BUTTON_ITEM = false;//当前手指是否接触到button 如果接触到button按钮，滑动无效

    /**
     * Message code posted with a 2000 ms delay by onBackPressed; handleMessage clears mIsExit when
     * it arrives, so a second back press only exits within that window.
     */
    public static final int SP_SET_EXIT_FLAG = 17685;
    /**
     * Request codes passed to startActivityForResult when onActivityResult forwards a share-screen
     * result to another page.
     */
    public static final int OPEN_GALLER = 41;
    public static final int OPEN_EDITOR = 51;
    public static final int OPEN_COLLAGE = 61;
    public static final int OPEN_CAMERACOLLAGE = 4210;
    public static final int OPEN_CAMERAFILTER = 4211;
    public static final int OPEN_BEAUTYCONTEST = 4212; // 选美首页
    /**
     * Name of the last tracked home action; onDestroy logs "home_ondestroy" only when this is
     * still null and mIsCountryTR is true, meaning no tracked action happened.
     */
    private String mEventName = null;

    /**
     * Set once the like-app dialog has been shown, so estimateLikeAppLogic will not show it twice
     * in this instance.
     */
    public boolean mIsLikeDialogShown = false;
    public boolean mIsCountryTR = AppConfig.getInstance().isTRCountry();

    private ImageView mCameraImage;
    private RelativeLayout mCameraLayout;
    private CustomScrollView mHomePageScrollView;
    private TopBannerLayout mTopBannerLayout;
    private View mTopBannerAdsView;
    private TextView mTitleTxt;
    private InAppBillingManager mInAppBillingManager;

    private MainButtonPage mButtonPage;
    private BillingPresenter mBillingPresenter;
    private PersonalInformationPage mPersonalPage;
    private List<HomeButtonInfo> mHomeBtnInfos = null;


    private AnimatorSet homePageCameraImageViewAnimationSet;
    private RelativeLayout mLlLayout = null;
    private GestureDetector mGestureDetector = null;
    public ImageView mIvCameraLogo = null;
    public ImageView mIvDragAlter = null;
    /**
     * Full side length in pixels (40dp) of the camera logo; dragViewAction scales the logo from 0
     * up to this size as the drag grows.
     */
    private float mViewW = 0;
    /**
     * Vertical drag position in pixels; onScroll keeps it between -screenHeight and 0, and
     * negative values scroll the root layout so the content moves down.
     */
    int dragOffset = 0;
    /**
     * Horizontal part of the latest scroll step; it is forced to 0 while a camera drag is under
     * way and cleared after ACTION_UP.
     */
    int scrollDistanceX = 0;
    /**
     * True from the start of the open-camera animation until onResume clears it; it blocks
     * onTouchEvent and dragAnimator in the meantime.
     */
    private boolean mIsAnimatorRunning = false;
    /**
     * Set when launched from the shortcut; estimateLikeAppLogic then never shows the like-app
     * dialog.
     */
    private boolean mIsFromShortCutEmpty = false;
    private HomeButtonManager mHomeButtonManager = null;
    RelativeLayout.LayoutParams cameraLogoParams;
    private BaseMainPageFlashAdController mBaseMainPageFlashAdController = null;
    /**
     * Set by the camera and settings clicks; canLoadAd(311) reads it and clears it, so it grants
     * at most one load per click.
     */
    public boolean mClicked = false;
    /**
     * True while the page is being dragged toward the camera; dispatchTouchEvent then consumes
     * events so child views do not react.
     */
    private boolean isDragCamera = false;
    /**
     * Chooses between the native ad view (true) and the top banner (false); initControls sets it
     * and switchAdsBannerView reads it.
     */
    private boolean mIsOpenAds = true;
    /**
     * Set when a result with data returns, cleared in onPause, and passed to
     * mMainPageAds.onResume.
     */
    private boolean mIsTransferOption = false;
    ObjectAnimator dragHelpAnimator = null;
    /**
     * First back press sets it; the delayed SP_SET_EXIT_FLAG message clears it after 2000 ms.
     */
    private boolean mIsExit = false;
    private boolean isPause = false;
    /**
     * Set by finish(); onStop then skips the top banner's onStop.
     */
    private boolean mIsFinishing = false;
    /**
     * Starts true and, once getHomeBtnData sets it false, it cannot turn true again; while false,
     * setHomeBitmapFromNet leaves the camera image alone.
     */
    public boolean mHasDownloadedAllBmp = true;
    public MainPageAds  mMainPageAds;
    private FileDownloadThread fileDownloadThread;
    /**
     * When true, dispatchTouchEvent skips all pull-down drag handling.
     */
    private boolean isShowGuide = false;
    private Dialog mDlgCheckUpdate = null;


    /**
     * Used by onCreate when the home-page setting is off; unlike doCameraBtnClick it clears
     * isMainActivtyAlive and adds no "from_home_to_camera" extra.
     */
    private void jumpToCameraWithoutAnim() {
        mConfig.isMainActivtyAlive = false;
        Intent other = new Intent();
        other.setClass(this, CameraActivity.class);
        other.setAction("android.intent.action.MAIN");
        startActivityWithoutAnim(other);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup timing for Firebase Performance is recorded before super.onCreate so it covers
        // the whole creation.
        AppStartTrace.setLauncherActivityOnCreateTime(MainActivity.class.getCanonicalName());
        super.onCreate(savedInstanceState);
        LIMIT = DensityUtil.dip2px(this, 100);
        // Subscription sync and the create event run on the shared pool so onCreate does not block
        // on preferences or billing setup.
        CacheThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                estimateSyncSubscribeInfo();
                OnEvent_2_15.onEventMainAct(
                        getApplicationContext(), "home_oncreate");
            }

            // Uses the stored timestamp with currentMillis as the default. On first run the
            // default equals now, so it is stored and nothing syncs. Later, once more than thirty
            // days have passed, it restamps and syncs. If the clock went backwards, syncTime is
            // greater than now and nothing happens.
            private void estimateSyncSubscribeInfo() {
                final long currentMillis = System.currentTimeMillis();
                long syncTime = mConfig.getPreferenceValue("sp_key_homepage_syncsubinfo", currentMillis);
                if (currentMillis == syncTime) {
                    mConfig.setPreferenceValue("sp_key_homepage_syncsubinfo", currentMillis);
                }
                // Thirty days is 2,592,000,000 ms, which exceeds int range; the trailing 1000L
                // makes the last multiply long (30*24*3600 = 2,592,000 still fits in an int).
                final long zipPeriod = 30 * 24 * 3600 * 1000L;
                if (currentMillis > syncTime) {
                    long periodTransferred = currentMillis - syncTime;
                    if (periodTransferred > zipPeriod) {
                        mConfig.setPreferenceValue("sp_key_homepage_syncsubinfo", currentMillis);
                        syncSubscribeInfo();
                    }
                }
            }
        });
        // With the watermark setting off, the watermark index is forced to 0.
        if (!mConfig.getPreferenceBooleanValue("set_watermark", true)) {
            mConfig.setWaterMarkIndex(0);
        }
        // Both init calls are guarded by process-wide config flags, so recreating the activity
        // does not repeat them.
        initPushRegReceiver();
        initAdSdk();
        // A shortcut launch opens the gallery at once; otherwise a disabled home page jumps
        // straight to the camera. In both cases this activity still builds its layout below.
        boolean isFromShortCut = getIntent().getBooleanExtra("is_from_shortcut", false);
        if(isFromShortCut) {
            mIsFromShortCutEmpty = true;
            doGalleryBtnClickWithRequestCode();
        } else if(!mConfig.getSettingHomeOpenValue()) {
            jumpToCameraWithoutAnim();
        }
        // Screen size goes into both configs before layout, because onScroll and dragAnimator
        // clamp against mConfig.screenHeight.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        CommonConfig.getInstance(this).mScreenW = dm.widthPixels;
        mConfig.screenWidth = dm.widthPixels;
        mConfig.screenHeight = dm.heightPixels;
        setContentView(R.layout.activity_main);
        getWindow().setBackgroundDrawable(null);
        // initControls iterates mHomeBtnInfos, so this loader must run first.
        initButtonsAndContestButtonServer();
        mButtonPage = new MainButtonPage(this);
        CommonUtil.clearShareCount();
        Util.initPraiseVariable(this);
        Util.initLaunchCount(this.getApplicationContext());
        // initControls creates mMainPageAds, so mMainPageAds.onCreate on the next lines depends on
        // this order.
        initControls();
        mConfig.isMainActivtyAlive = false;
        FirebaseAction.initFirebaseNotification(this, getIntent());
        mMainPageAds.onCreate(this);
        initAdsFlashOrOthers();
        // Counts logical launches; the billing presenter is created only on the eighth, and
        // onBackPressed reads its mIsShowed flag when it exists.
        int count = mConfig.getLogicInAppTime();
        mConfig.setLogicInAppTime(++count);
        if(count == 8) {
            initBillingPresenter();
        }

        initSettingDot(false);
        // The personal page calls back into this activity to open the user center or login, to
        // clear the ad view and to load the avatar.
        mPersonalPage = new PersonalInformationPage(this, new PersonalInformationPage.PersonalNotificationListeren() {
            @Override
            public void gotoPersonalWork() {
                clickPersonCenter();
            }

            @Override
            public void clearAdView() {
                MainActivity.this.clearAdView();
            }

            @Override
            public void updateUserView(ImageView userView) {
                showUserAvatar(userView, R.drawable.icon_home_page_user_nor);
            }
        });

        // Needs mButtonPage and mCameraImage, both assigned earlier in onCreate.
        doHomeOtherBtnView();
    }

    /**
     * Public so the presenter can also be created outside the eighth-launch path in onCreate.
     */
    public void initBillingPresenter() {
        mBillingPresenter = new BillingPresenter(this);
    }

    private void initSettingDot(boolean clear) {
    }

    /**
     * Does nothing for VIP users. Otherwise it loads the share interstitial, and creates the
     * flash-ad controller only for a MAIN-action launch with network and ad 310 not switched off.
     * When it is not created, every lifecycle hook skips the null controller.
     */
    private void initAdsFlashOrOthers() {
        if(!mConfig.isVipAds()) {
            ShareAds.getInstance(this).loadInterstitialAd(this);
            String action = getIntent().getAction();
            if(!TextUtils.isEmpty(action) && action.equals("android.intent.action.MAIN")
                    && NetworkUtil.isNetworkAvailable(getApplicationContext())
                    && !AdSdk.getInstance().isAdOff(310)) {
                mBaseMainPageFlashAdController = new BaseMainPageFlashAdController.Builder()
                        .addContext(this)
                        .addHandler(mHandler)
                        .builder();
            }
            // The network-state event is logged off the UI thread.
            CacheThreadPool.getInstance().addTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            OnEventChangedOnCreate2OnResume.onEvent("ad_homepage_pv",
                                    "ad_network_state",
                                    NetworkUtil.isNetworkAvailable(getApplicationContext()) ? "on" : "off");
                        }
                    });
        }
    }

    /**
     * Loads the cached home-button list and registers this activity for later updates through
     * updateHomeBtnData and getHomeBtnData; checkUpdate then runs its network work on the pool.
     */
    private void initButtonsAndContestButtonServer() {
        mHomeButtonManager = new HomeButtonManager();
        mHomeButtonManager.setNewDataUpdateListener(this);
        mHomeBtnInfos = mHomeButtonManager.getHomeButtonInfoJson(mConfig.appContext);
        checkUpdate();
    }


    /**
     * Finds and wires the home views. It picks ad or banner mode, builds the pull-down gesture
     * detector and places the camera button from a cached or freshly measured title position.
     */
    private void initControls() {

        mCameraLayout = (RelativeLayout) findViewById(R.id.main_camera_rl);
        mCameraImage = (ImageView) findViewById(R.id.main_btn_camera);
        ImageView cameraBtn = (ImageView) findViewById(R.id.main_btn_camera_pressed);
        cameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doCameraBtnClick();
            }
        });

        // Settings click also sets mClicked so canLoadAd(311) allows one ad load, and records
        // mEventName so onDestroy skips its fallback event.
        findViewById(R.id.iv_mainact_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                initSettingDot(true);
                mClicked = true;
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);

                mEventName = "home_setting_click";
                OnEvent_2_15.onEventMainAct(
                        AppConfig.getInstance().appContext, "home_setting_click");
            }
        });

        // Takes the first entry with status "991"; its type "1" turns on the social switch, and if
        // no entry matches the switch stays false.
        boolean isOpenSocialActivity = false;
        for (int i = 0; i < mHomeBtnInfos.size(); i++) {
            HomeButtonInfo btnInfo = mHomeBtnInfos.get(i);
            if(btnInfo.mHomeStatus.equals("991")) {
                isOpenSocialActivity = "1".equals(btnInfo.mType);
                break;
            }
        }

        LinearGradientView linearGradientView = (LinearGradientView) findViewById(R.id.view_gradient);
        mMainPageAds = new MainPageAds(this,linearGradientView);

        mTopBannerLayout = (TopBannerLayout) findViewById(R.id.layout_vp);
        mTopBannerLayout.setLinearGradientView(linearGradientView);
        mTopBannerLayout.setOpenSocialSwitch(isOpenSocialActivity);
        mTopBannerLayout.setCallBack(this);
        mTopBannerAdsView = findViewById(R.id.top_banner_ad_view);

        // Native ad size: screen width minus 10dp per side, with a 340:231 ratio. At 1080 px wide
        // and density 3: 1080 - 60 = 1020 wide, and 1020 / (1020 / 693) = 693 high.
        int screenWidth = UIUtils.getScreenWidth(this);
        int nativeW = screenWidth - UIUtils.dp2px(this, 10.f) * 2;
        int nativeH = (int) (nativeW / (UIUtils.dp2px(this, 340.f) * 1.f / UIUtils.dp2px(this, 231.f)));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nativeW, nativeH);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTopBannerAdsView.setLayoutParams(layoutParams);

        BottomListView bottomListView = (BottomListView) findViewById(R.id.rv_home_page_list);
        bottomListView.setCallBack(this);

        new BottomListData(bottomListView,isOpenSocialActivity);

        // Only one of the two views stays: in ad mode the top banner is hidden, and otherwise the
        // native ad view is hidden.
        if(mMainPageAds.canLoadAd()){
            mIsOpenAds = true;
            mTopBannerLayout.setVisibility(View.GONE);
        }
        else {
            mIsOpenAds = false;
            mTopBannerAdsView.setVisibility(View.GONE);
        }
        mViewW = DensityUtil.dip2px(this.getApplicationContext(), 40);
        mLlLayout = (RelativeLayout) findViewById(R.id.root_view);
        mIvCameraLogo = (ImageView) findViewById(R.id.iv_mainact_camera_logo);
        mIvDragAlter = (ImageView) findViewById(R.id.iv_drag_alter);
        // onScroll adds each vertical step to dragOffset; pulling down gives negative distanceY.
        // Example: a 30 px pull with 5 px sideways gives dragOffset -30, and |5| <= 30 starts the
        // drag. A mostly sideways move resets the offset and falls back to default handling.
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollDistanceX = (int) distanceX;
                dragOffset += distanceY;

                // Upward motion past the start is clamped, so the page can only be pulled down.
                if (dragOffset > 0) {
                    dragOffset = 0;
                }

                // Limits the pull to one screen height; dragAnimator opens the camera directly
                // when the offset equals that limit.
                if (Math.abs(dragOffset) > mConfig.screenHeight) {
                    dragOffset = -mConfig.screenHeight;
                }
                // Once a drag has begun, sideways motion is ignored, so the drag cannot be lost to
                // a horizontal swipe.
                if (isDragCamera) {
                    scrollDistanceX = 0;
                }
                if (dragOffset <= 0 && (Math.abs(scrollDistanceX) <= Math.abs(dragOffset)) && !isHorizontalScroll) {
                    // The hint animation stops while dragging; dragViewAction restarts it when the
                    // offset returns to 0.
                    startDragHelpAnimator(false);
                    isHorizontalScroll = false;
                    isDragCamera = true;
                    dragViewAction(dragOffset);
                } else {
                    dragOffset = 0;
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
                return true;

            }
        });

        mHomePageScrollView = (CustomScrollView) findViewById(R.id.sv_home_page);
        // A cached title position of -1 (none) or one not above LIMIT is measured again; meanwhile
        // the camera layout stays hidden so it is not drawn in the wrong place.
        int topHeight = mConfig.getPreferenceValue("sp_key_home_pager_hot_tip_pos", -1);
        if (topHeight != -1 && topHeight > LIMIT) {
            setCameraPos(topHeight);
        } else {
            mCameraLayout.setVisibility(View.GONE);
            mTitleTxt = (TextView) findViewById(R.id.tv_home_page_list_title);
            // post runs after layout, so getLocationInWindow returns the title's real position;
            // that position is cached for the next launch.
            mTitleTxt.post(new Runnable() {
                public void run() {
                    int location[] = new int[2];
                    mTitleTxt.getLocationInWindow(location);
                    int topHotTipViewHeightLocationY = location[1];
                    setCameraPos(topHotTipViewHeightLocationY);
                    mConfig.setPreferenceValue("sp_key_home_pager_hot_tip_pos", topHotTipViewHeightLocationY);
                    mCameraLayout.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Places the camera layout just above y. Example at density 3 on a 1920 px screen: y = 1700
     * leaves 220 px, below 300, so it is pinned to the bottom; y = 1200 gives topMargin 1170.
     */
    private void setCameraPos(int y){

        RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams) mCameraLayout.getLayoutParams();
        int screenH = UIUtils.getScreenHeight(getApplicationContext());
        int emptyHeight = screenH - y;

        if (emptyHeight <  UIUtils.dp2px(getApplicationContext(), 100)) {
            cameraParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            cameraParams.topMargin = y - UIUtils.dp2px(getApplicationContext(), 10);
        }
        cameraParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mCameraLayout.setLayoutParams(cameraParams);
    }

    /**
     * The first call builds and starts an endless 0.95-to-1 scale pulse over 2500 ms. Later calls
     * resume it if paused (API 19+) or start it if stopped (older), matching
     * pauseCameraButtonAnimation, which pauses or ends it.
     */
    private void startScaleBreathAnimation(View view) {

        if (homePageCameraImageViewAnimationSet == null) {
            ObjectAnimator bt_scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.95f, 1f);
            ObjectAnimator bt_scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.95f, 1f);
            // Repeat is set on each child animator because AnimatorSet has no repeat count of its
            // own.
            bt_scaleX.setRepeatCount(ValueAnimator.INFINITE);
            bt_scaleY.setRepeatCount(ValueAnimator.INFINITE);
            homePageCameraImageViewAnimationSet = new AnimatorSet();
            homePageCameraImageViewAnimationSet.playTogether(bt_scaleX, bt_scaleY);
            homePageCameraImageViewAnimationSet.setDuration(2500);
            homePageCameraImageViewAnimationSet.setInterpolator(new BreatheInterpolator());
            homePageCameraImageViewAnimationSet.start();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (homePageCameraImageViewAnimationSet.isPaused()) {
                homePageCameraImageViewAnimationSet.resume();
            }
        } else {
            if (!homePageCameraImageViewAnimationSet.isRunning()) {
                homePageCameraImageViewAnimationSet.start();
            }
        }
    }

    /**
     * Called from onPause; Animator.pause exists only from API 19, so older systems end the set
     * and startScaleBreathAnimation restarts it.
     */
    private void pauseCameraButtonAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (homePageCameraImageViewAnimationSet != null) {
                homePageCameraImageViewAnimationSet.pause();
            }

        } else {
            if (homePageCameraImageViewAnimationSet != null) {
                homePageCameraImageViewAnimationSet.end();
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SP_SET_EXIT_FLAG:
                mIsExit = false; // 2秒之内  再次按返回键退出
                break;
            default:
                break;
        }

    }

    /**
     * Enables interstitial loading, sets mClicked for a single canLoadAd(311) grant, marks the
     * main activity alive and logs two camera-entry events.
     */
    private void doCameraBtnClick() {
        mMainPageAds.enableLoadInterstitialAd(true);
        mClicked = true;
        mConfig.isMainActivtyAlive = true;
        Intent intent = new Intent();
        intent.setClass(this, CameraActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.putExtra("from_home_to_camera", true);
        startActivityWithoutAnim(intent);

        mEventName = "home_camera_click";
        OnEvent_2_15.onEventMainAct(
                AppConfig.getInstance().appContext, "home_camera_click");
        OnEvent_2_70.onEventWithArgs(AppConfig.getInstance().appContext,
                "home_enter_camera", "type", "clickbtn" );

    }

    /**
     * Only the shortcut path in onCreate calls this; the result comes back under
     * KEY_SHORT_CUT_TO_GALLERY.
     */
    private void doGalleryBtnClickWithRequestCode() {
        mConfig.isFromHome = true;
        Router.getInstance()
                .build("gallery")
                .exec(this, KEY_SHORT_CUT_TO_GALLERY);

        mEventName = "home_edit_click";

        OnEvent_2_15.onEventMainAct(
                AppConfig.getInstance().appContext, "home_edit_click");
    }

    /**
     * true lazily builds a 30 px up-and-down bounce (400 ms, reversing, endless) and starts it.
     * false cancels it, which hides the view, and drops it so the next start rebuilds it and shows
     * the view again.
     */
    private void startDragHelpAnimator(boolean needStart) {
        if (needStart) {
            if (dragHelpAnimator == null) {
                mIvDragAlter.setVisibility(View.VISIBLE);
                dragHelpAnimator = ObjectAnimator.ofFloat(mIvDragAlter, "translationY", 0f, 30.f);
                dragHelpAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancel hides the hint, so stopping it during a drag also removes it from
                        // view.
                        mIvDragAlter.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                dragHelpAnimator.setDuration(400);
                dragHelpAnimator.setRepeatCount(ValueAnimator.INFINITE);
                dragHelpAnimator.setRepeatMode(ValueAnimator.REVERSE);
            }
            dragHelpAnimator.start();
        } else {
            if (dragHelpAnimator != null) {
                dragHelpAnimator.cancel();
                dragHelpAnimator = null;
            }
        }
    }

    @Override
    protected void onPause() {
        mIsTransferOption = false;
        if(mBaseMainPageFlashAdController != null){
            mBaseMainPageFlashAdController.onPause();
        }
        isPause = true;
        startDragHelpAnimator(false);
        pauseCameraButtonAnimation();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if(mBaseMainPageFlashAdController != null &&
                !mBaseMainPageFlashAdController.isLaunchClose()) {
            mBaseMainPageFlashAdController.hideLaunch();
            return;
        } else if(!mPersonalPage.onBackPressed()){
            if (!mIsExit) {
                mIsExit = true;
                ToastUtil.showShortToast(this, R.string.home_exit_again);
                mHandler.sendEmptyMessageDelayed(SP_SET_EXIT_FLAG, 2000);
            } else if((mBillingPresenter != null && mBillingPresenter.mIsShowed) || !estimateLikeAppLogic()){
                super.onBackPressed();
            }
        }
    }

    /**
     * Called on a pool thread. It creates a billing manager whose inventory callback sets the VIP
     * ad flag; the manager is kept for onActivityResult and destroyed in onDestroy.
     */
    private void syncSubscribeInfo() {
        Log.e("jdoe", "syncSubscribeInfo");
        String base64EncodedPublicKey = SubscribeManager.getInstance()
                .getBase64EncodedPublicKey(this);
        mInAppBillingManager = new InAppBillingManager(getApplicationContext(), base64EncodedPublicKey,
                new InAppBillingManager.OnAppBillingListener() {
                    @Override
                    public void onPurchaseFinished(boolean success, Purchase purchase) {
                    }

                    @Override
                    public void onInitFinished(boolean result) {
                    }

                    @Override
                    public void onQueryInventoryFinished(boolean result, Inventory inv) {
                        // The sync time is saved even when the query fails, so a failed query
                        // still waits for the next period.
                        SubscribeManager.getInstance().saveSyncTime(MainActivity.this);
                        if(result) {
                            SubscribeManager.getInstance().sync(inv);
                            SelfieUtil.saveInventory(getApplicationContext(), inv);

                            boolean isBuyJS = false;
                            // A purchased "1000d" item alone makes the user VIP; only otherwise
                            // are the seven subscription and remove-ads products checked.
                            final Purchase jsPro = inv.getPurchase("1000d");
                            if ((jsPro != null)&&jsPro.hasPurchased()) {
                                isBuyJS = true;
                            }
                            if(!isBuyJS) {
                                final Purchase month = inv.getPurchase("vip_month");
                                final Purchase month6 = inv.getPurchase("vip_month_6_new");
                                final Purchase month12 = inv.getPurchase("vip_month_12");
                                final Purchase removeAds1Month = inv.getPurchase("remove_ads_1_month");
                                final Purchase removeAds3Months = inv.getPurchase("remove_ads_3_months");
                                final Purchase removeAdsYear = inv.getPurchase("remove_ads_year");
                                final Purchase vip3Month = inv.getPurchase("vip_month_3");

                                // Any one purchased product sets the flag; null means the
                                // inventory has no record of that product.
                                isBuyJS = (month != null && month.hasPurchased())
                                        || (month6 != null && month6.hasPurchased())
                                        || (month12 != null && month12.hasPurchased())
                                        || (removeAds1Month != null && removeAds1Month.hasPurchased())
                                        || (removeAds3Months != null && removeAds3Months.hasPurchased())
                                        || (removeAdsYear != null && removeAdsYear.hasPurchased())
                                        || (vip3Month != null && vip3Month.hasPurchased());
                                mConfig.setVipAds(isBuyJS);
                            } else {
                                mConfig.setVipAds(true);
                            }
                            // clearAdView moves to the UI thread if needed, since this callback's
                            // thread is not fixed.
                            if (mConfig.isVipAds()) {
                                clearAdView();
                            }
                        }
                    }

                    @Override
                    public void onConsumeAsyncFinished(boolean result, Purchase purchaseInfo) {
                    }
                });
    }

    @Override
    public void clearAdView() {

        if(com.bumptech.glide.util.Util.isOnMainThread()){
            switchAdsBannerView();
        }
        else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchAdsBannerView();
                }
            });
        }


    }

    /**
     * In ad mode it resets the native ad image; in banner mode it shows the top banner and resets
     * its background status to position 0.
     */
    public void switchAdsBannerView() {
        if(mIsOpenAds){
            if(mTopBannerAdsView != null){
                mMainPageAds.resetDefaultImage();
            }
        }
        else {
            if(mTopBannerLayout != null){
                mTopBannerLayout.setVisibility(View.VISIBLE);
                mTopBannerLayout.updateHomePageBgStatus(0,0.f);
            }
        }
    }

    /**
     * Returns true only when it showed the like-app dialog. It is skipped for shortcut launches,
     * for a default locale country "ID" and for country codes in the configured set. Thresholds
     * scale with ratecount: at 1 it needs 12 launches or 4 shares; after showing, ratecount
     * doubles to 2 (24 or 8); at 4 it is past the limit and never shows again.
     */
    private boolean estimateLikeAppLogic() {
        boolean isGetedValue = false;
        CommonConfig commonConfig = CommonConfig.getInstance(getApplicationContext());
        HashSet<String> countrySet = commonConfig.getCountryCodeSet();
        String mCountryCode = commonConfig.getCountryCode();
        Log.d("countrygc", countrySet.contains(mCountryCode) + "");
        if (!mIsFromShortCutEmpty
                && !mIsLikeDialogShown
                && !Locale.getDefault().getCountry().equalsIgnoreCase("ID")
                && !countrySet.contains(mCountryCode)) {
            Log.d("countrygc", countrySet.contains(mCountryCode) + "ttttttt");
            // The counters live in their own preferences file, which is wiped on the first load
            // after an update.
            SharedPreferences sp = getSharedPreferences("likeapp20151130", MODE_PRIVATE);
            if (mConfig.isFirstLoadAfterUpdateLikeApp("likeapp20151130")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.apply();
            }

            int rateCount = sp.getInt("launchCountIn7days", 1);
            boolean isRatedOk = sp.getBoolean("likeappOk", false);
            // Stored shares plus the shares counted in memory during this session.
            int shareCount = sp.getInt("shareCount", 0) + CommonUtil.getShareCount();
            int ratecount = sp.getInt("ratecount", 1);

            // Allows the dialog while ratecount is 1 or 2, so it appears at most twice.
            if (ratecount <= 2) {
                SharedPreferences.Editor editor = sp.edit();
                // The combined share count is written back only when this session added shares.
                if (CommonUtil.getShareCount() != 0) {
                    editor.putInt("shareCount", shareCount);
                    editor.apply();
                }
                Log.d("countrygc", "estimate count=" + rateCount + ", shareCount=" + shareCount);
                boolean isUsedApp12Days = (rateCount >= ratecount * 12);
                boolean isShared4Times = (shareCount >= ratecount * 4);
                if ((isUsedApp12Days || isShared4Times)
                        && CommonUtil.isNetworkAvailable(this)
                        && !isRatedOk
                        && !mIsLikeDialogShown) {
                    Util.setTodayJumpStateTrue(sp);
                    SelfieUtil.showLikeAppDialog(this, false);
                    mIsLikeDialogShown = true;
                    isGetedValue = true;
                    // After showing, the counters reset and ratecount doubles, raising the next
                    // thresholds.
                    editor.putInt("ratecount", ratecount * 2);
                    editor.putInt("shareCount", 0);
                    editor.putInt("launchCountIn7days", 0);
                    editor.apply();
                }
            }
        }
        return isGetedValue;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(MainActivity.class.getCanonicalName());
        super.onResume();
        if (canShowPermissionDialogInEurope()) {
            try {
                showPermissionDialogInEurope();
            } catch (Exception ignored) {
            }
        }
        if (getPermissionSwitch()) {
            // The load-permission tag is cleared before the dialog is shown.
            CommonConfig.getInstance(this).setLoadPermissionTag(false);
            try {
                showPermissionDialog();
            } catch (Exception ignored) {

            }
        }
        CacheThreadPool.getInstance().addTask(
                new Runnable() {
                    @Override
                    public void run() {
                        OnEventKeys.onEventWithArgs(
                                getApplicationContext(), "home_display",
                                "setting_homepage", mConfig.getSettingHomeOpenValue() ? "on" : "off");
                    }
                });

        isPause = false;

        startScaleBreathAnimation(mCameraLayout);
        // Resets the layout after a drag-to-camera, restarting the hint and re-enabling page
        // scrolling.
        dragViewAction(0);
        mIsAnimatorRunning = false;

        mPersonalPage.onResume();

        if(mMainPageAds != null){
            mMainPageAds.onResume(mIsTransferOption,this);
        }

    }

    /**
     * Requires the total-permission switch, the config tag and Android 6.0 (API 23) or later,
     * where runtime permissions apply.
     */
    private boolean getPermissionSwitch() {
        return  PermissionUtil.isOpenTotalPermission(this)
                && CommonConfig.getInstance(this).loadTotalPermission()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * A user not logged in is sent to login with request code 8; config "login/a" is added unless
     * the social button's type is "1". A RESULT_OK for code 8 calls this again, which then opens
     * the user center.
     */
    private void clickPersonCenter(){

        LoginManager loginManager = LoginManager.getIntance();
        UserInfo userInfo = loginManager.getUserInfo(this);
        if(userInfo == null){
            Router.Builder builder = Router.getInstance().build("login");
            if(mButtonPage == null || mButtonPage.mSocialBtnInfo == null
                    || !"1".equals(mButtonPage.mSocialBtnInfo.mType)){
                builder.putExtra("config", "login/a");
            }
            builder.exec(this,8);
            OnEvent_2_61.onEventWithArgs(this.getApplicationContext(), "loginpage_from" , "from" , "homepage");
        }else{
            openUserCenter(userInfo,true);
        }

    }

    @Override
    protected void onStart() {

        AppStartTrace.setLauncherActivityOnStartTime(MainActivity.class.getCanonicalName());
        super.onStart();

        if(mMainPageAds != null){
            mMainPageAds.onStart(mTopBannerAdsView != null && mTopBannerAdsView.getVisibility() == View.VISIBLE);
        }

        if(mTopBannerLayout != null && mTopBannerLayout.getVisibility() == View.VISIBLE) {
            OnEvent_2_61.onEventWithArgs(this.getApplicationContext(), "home_bk_activity_ex_show" , "banner_mode" , mTopBannerLayout.getTopBannerPositionEventStr());
        }
    }

    @Override
    protected void onStop() {
        if(!mIsFinishing && mTopBannerLayout != null) {
            mTopBannerLayout.onStop();
        }

       if(mMainPageAds != null){
           mMainPageAds.onStop(this);
       }

        if(mBaseMainPageFlashAdController != null) {
            mBaseMainPageFlashAdController.onStop();
        }

        super.onStop();
    }


    @Override
    public void finish() {
        mIsFinishing = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if(mIsCountryTR && mEventName == null) {
            OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext, "home_ondestroy");
        }

        if(mBaseMainPageFlashAdController != null) {
            mBaseMainPageFlashAdController.destroy();
        }

        if(mHomeButtonManager != null) {
            mHomeButtonManager.onDestroy();
        }

        if (mButtonPage != null) {
            mButtonPage.onDestroy();
        }

        mMainPageAds.onDestroy();


        ShareAds.getInstance(this).destoryInterstitalAd();
        FlashPageInterstitialAd.getInstance().destroyAd();
        ResourceDownloadAds.onDestroy();

        if(mInAppBillingManager != null) {
            mInAppBillingManager.destroy();
        }
        super.onDestroy();
    }


    /**
     * Applies the button list only when it is non-empty, timing the work with LogUtil.
     */
    private void doHomeOtherBtnView() {
        LogUtil.startLogTime("doHomeOtherBtnView");
        if (mHomeBtnInfos != null && mHomeBtnInfos.size() > 0) {
            setHomeBitmapFromNet();
            mButtonPage.setHomeBtnData(mHomeBtnInfos,mHomeButtonManager.getFirebaseBtnInfos());
        }
        LogUtil.stopLogTime("doHomeOtherBtnView");
    }

    /**
     * Does nothing for an empty URL or when not every bitmap was downloaded. Otherwise it shows
     * the placeholder first, then the cache listener swaps in the loaded bitmap or restores the
     * placeholder on null.
     */
    private void setHomeBitmapFromNet(final ImageView view, final int rId, final String url) {
        if (!TextUtils.isEmpty(url) && mHasDownloadedAllBmp) {
            view.setImageResource(rId);
            ThumbCacher.getInstance().getBitmap(this, url,
                    getThumbCacheListener(view, rId, null));
        }
    }

    /**
     * The camera button's thumbnail URL comes from remote config key "ss_camera_btn_thumb_271".
     */
    private void setHomeBitmapFromNet() {
        final String ssCamera = FirebaseRemoteConfigUtil.getInstance().getConfig(
                "ss_camera_btn_thumb_271");
        setHomeBitmapFromNet(this.mCameraImage, R.drawable.icon_home_page_start_camera,
                ssCamera);
    }

    /**
     * The returned listener shows a non-null bitmap or falls back to the res drawable.
     */
    private ThumbCacher.OnLoadResThumbListener getThumbCacheListener(final ImageView view,
                                                                     final int res, final String url) {
        return new ThumbCacher.OnLoadResThumbListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onLoadResThumb(Bitmap bitmap, String thumbUrl) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageResource(res);
                }
            }
        };
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so the confirm button, which
     * requests permissions, is the only way to close it.
     */
    private void showPermissionDialog() throws Exception {
        final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_permission_guide);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final TextView confirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.requestTotalPermission(MainActivity.this);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean canShowPermissionDialogInEurope() {

        /*
        ss_mainpage_europe_permission == 1  并且 AppConfig.getInstance().getPreferenceBooleanValue("ss_mainpage_europe_permission") 为 true
        则弹出欧洲版权限说明
         */
        String mode = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_mainpage_europe_permission");
        // One-shot check: it needs remote mode "1" and the local preference true, then sets the
        // preference false so the notice shows once.
        boolean canLoadGoogleFeed = mode.equalsIgnoreCase("1") && AppConfig.getInstance().getPreferenceBooleanValue("ss_mainpage_europe_permission");

        if (canLoadGoogleFeed) {
            AppConfig.getInstance().setPreferenceValue("ss_mainpage_europe_permission",false);
            //重置 全局权限弹窗
            CommonConfig.getInstance(this).setLoadPermissionTag(false);
        }
        return canLoadGoogleFeed;
    }

    /**
     * The notice cannot be cancelled. Its read button opens the privacy page through the router
     * without dismissing; confirm requests permissions on API 23+ when total permission is on,
     * then dismisses.
     */
    private void showPermissionDialogInEurope() throws Exception {
        Resources resources = getResources();
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(this, R.style.Theme_dialog, resources.getString(R.string.request_permission_show_title_europe), resources.getString(R.string.request_permission_show_tips_europe),
                resources.getString(R.string.str_common_continue), resources.getString(R.string.str_common_read),
                null, null);
        dialog.setCancelable(false);
        TextView confirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancel = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = getResources().getString(R.string.about_privacy);
                Router.getInstance().build("SettingWebActivity")
                        .putExtra("text", str)
                        .putExtra("http", "http://res.app-vendor.example/aboutus/src/policy.other.html")
                        .exec(MainActivity.this);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtil.isOpenTotalPermission(MainActivity.this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionUtil.requestTotalPermission(MainActivity.this);
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * Read and set from outside; while true, dispatchTouchEvent disables the pull-down drag.
     */
    public boolean isShowGuide() {
        return isShowGuide;
    }

    public void setShowGuide(boolean showGuide) {
        isShowGuide = showGuide;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isDragCamera = false;
            isHorizontalScroll = false;
        }

        if(!isShowGuide) {

            if (mHomePageScrollView.getScrollY() == 0) {
                onTouchEvent(event);
            }

            if (isDragCamera) {
                return isDragCamera;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mIsAnimatorRunning || IS_TOUCH_BUTTON_ITEM) {
            return super.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dragAnimator();
            scrollDistanceX = 0;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scales the logo to the drag. With mViewW 120 px, offset -60 gives scale 0.5, a 60 px logo
     * and margin 0. Offset -300 gives a full 120 px logo with topMargin (300-120)/2 = 90, centring
     * it in the opened gap.
     */
    private void dragViewAction(int dragOffset) {
        this.dragOffset = dragOffset;
        cameraLogoParams = (RelativeLayout.LayoutParams) mIvCameraLogo.getLayoutParams();
        float slideDistance = Math.abs(dragOffset);
        float scale = slideDistance / mViewW;
        scale = scale > 1 ? 1 : scale;
        float topMargin = scale == 1 ? ((slideDistance - mViewW) / 2.f) : 0.f;
        cameraLogoParams.width = (int) (mViewW * scale);
        cameraLogoParams.height = (int) (mViewW * scale);
        cameraLogoParams.topMargin = (int) topMargin;
        mIvCameraLogo.setLayoutParams(cameraLogoParams);
        mLlLayout.scrollTo(0, dragOffset);
        // Back at 0, the drag ends, the hint restarts and the scroll view scrolls again; any other
        // offset locks the scroll view.
        if (this.dragOffset == 0) {
            isDragCamera = false;
            startDragHelpAnimator(true);
            mHomePageScrollView.setCanScroll(true);
        } else {
            isDragCamera = true;
            mHomePageScrollView.setCanScroll(false);
        }
    }

    /**
     * An offset at full screen height opens the camera at once. Otherwise, if three times the
     * offset exceeds the height, it animates to -height over 200 ms and then opens the camera;
     * else it springs back to 0. Example, height 1920: -700 gives 2100 and opens; -600 gives 1800
     * and springs back.
     */
    private void dragAnimator() {
        if (mIsAnimatorRunning) return;
        final int height = mConfig.screenHeight;
        if (Math.abs(dragOffset) == height) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("from_home_to_camera", true);
            startActivityWithoutAnim(intent);
        } else {
            final ValueAnimator anim;
            final int maxLen = 3;
            if (Math.abs(dragOffset * maxLen) > height) {
                anim = ObjectAnimator.ofInt(dragOffset, -height);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mIsAnimatorRunning = true;

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                        intent.putExtra("from_home_to_camera", true);
                        startActivityWithoutAnim(intent);
                        // Only the field is reset here; onResume's dragViewAction(0) restores the
                        // layout after the camera returns.
                        dragOffset = 0;
                        mEventName = "home_pulldown_click";
                        OnEvent_2_16.onEventMainAct(
                                AppConfig.getInstance().appContext, mEventName);
                        OnEvent_2_70.onEventWithArgs(AppConfig.getInstance().appContext
                                , "home_enter_camera", "type", "draginto");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            } else {
                anim = ObjectAnimator.ofInt(dragOffset, 0);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            anim.setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofInt yields Integer values, which feed dragViewAction each frame so the
                    // logo and scroll follow the animation.
                    int value = (int) animation.getAnimatedValue();
                    dragViewAction(value);
                }
            });
            anim.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mInAppBillingManager != null &&
                !mInAppBillingManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // A shortcut gallery visit that returns OK with no data closes the home screen too.
        if (resultCode == RESULT_OK && MainActivity.KEY_SHORT_CUT_TO_GALLERY == requestCode && data == null) {
            finish();
        }
        // Routes by the share screen's return type; request codes 4 and 71 are checked only when
        // none of the three return types matched.
        if (data != null) {
            mIsTransferOption = true;
            int openStyle = data.getIntExtra("shareActivityReturnType", 0);
            if (openStyle == ShareActivity.RETURN_TYPE_OPEN_COLLAGE) { // 开启拼图
                Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");
                Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                intent.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_OPEN_COLLAGE);
                // CLEAR_TOP reuses an existing camera instance in the back stack rather than
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, OPEN_CAMERACOLLAGE);
            } else if (openStyle == ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP) { // 新滤镜商店
                Log.v(TAG, "RETURN_TYPE_NEW_FILTER_SHOP");
                Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                intent.putExtra("shopNewFilterEn", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, OPEN_CAMERAFILTER);
            } else if (openStyle == ShareActivity.RETURN_TYPE_CAMERA) {
                mConfig.isMainActivtyAlive = true;
                Intent other = new Intent();
                other.setClass(this, CameraActivity.class);
                other.setAction("android.intent.action.MAIN");
                other.putExtra("from_home_to_camera", true);
                startActivityWithoutAnim(other);
            } else if (requestCode == 4) {
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                    intent.putExtra("shopNewFilterEn", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, OPEN_CAMERAFILTER);
                }
            } else if (requestCode == 71) {
                // Forwards a shop result to the editor with the category's request code; an
                // unknown category leaves request code 0.
                if (resultCode == RESULT_OK && data.hasExtra("packageCategoryId")) {
                    Intent editorIntent = new Intent();
                    editorIntent.setComponent(data.getComponent());
                    editorIntent.setPackage("best.sweet.selfie");
                    editorIntent.putExtras(data);
                    int categoryId = data.getIntExtra("packageCategoryId", -1);
                    int requestCoe = 0;
                    switch (categoryId) {
                        case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                            requestCoe = 4098;
                            break;
                        case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                            requestCoe = 4099;
                            break;
                        case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                            requestCoe = OPEN_CAMERAFILTER;
                            break;
                        case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                            requestCoe = 4100;
                            break;
                        default:
                            break;

                    }
                    try {
                        startActivityForResult(editorIntent, requestCoe);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Code 8 is the login started by clickPersonCenter; after a successful login it calls
        // clickPersonCenter again.
        if(requestCode == 8){
            if(resultCode == RESULT_OK){
                clickPersonCenter();
            }
        }

        // Acts only when "toback" names this class, then opens the page stored in mConfig's type;
        // unknown types open nothing, and from_type is reset afterwards.
        if (data != null && data.hasExtra("toback")) {
            mIsTransferOption = true;
            if (this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                int fromType = mConfig.getType();
                Intent intent;
                switch (fromType) {
                    case ShareActivity.TO_EDITORACTIVITY:
                        intent = new Intent(this, EditorActivity.class);
                        if (mConfig.getPath() != null) {
                            intent.setData(Uri.fromFile(new File(mConfig.getPath())));
                        }
                        startActivityForResult(intent, OPEN_EDITOR);
                        break;
                    case ShareActivity.TO_GALLERACTIVITY:
                        mConfig.isFromHome = true;
                        Router.getInstance().build("gallery")
                                .exec(this, OPEN_GALLER);
                        break;
                    case ShareActivity.TO_COLLAGEACTIVITY:
                        intent = new Intent(this, GalleryCollageActivity.class);
                        startActivityForResult(intent, OPEN_COLLAGE);
                        break;
                    case ShareActivity.TO_EVENTACTIVITY:
                        // With the system's always-finish-activities setting on, the event page
                        // opens only while the share-to-event flag is set, and that flag is then
                        // cleared. Otherwise it returns early, skipping the from_type reset and
                        // the final super call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            int value = Settings.Global.getInt(getContentResolver(),
                                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
                            if (value == 1) {
                                if (!CommonConfig.getInstance(getApplicationContext()).getShareToEvent()) {
                                    return;
                                } else {
                                    CommonConfig.getInstance(getApplicationContext()).setShareToEvent(false);
                                }
                            }
                        }
                        mButtonPage.doEventAction();
                        break;
                    case ShareActivity.TO_MAKEUP:
                        // 试换妆系列
                        if (mButtonPage != null) {
                            mButtonPage.doMakeUpBtnClick();
                        }

                        break;
                    case ShareActivity.TO_BEAUTYCONTEST_POST:
                        if (!TextUtils.isEmpty(mConfig.getPath())) {
                            Router.getInstance().build("bcthomepage")
                                    .setData(Uri.fromFile(new File(mConfig.getPath())))
                                    .exec(this, OPEN_BEAUTYCONTEST);
                        }
                        break;
                    case ShareActivity.TO_CAMERA:
                        intent = new Intent(this, CameraActivity.class);
                        intent.putExtra("from_home_to_camera", true);
                        startActivityWithoutAnim(intent);
                        break;
                }
                mConfig.setPreferenceValue("from_type", ShareActivity.TO_EMPTY_TYPE);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateHomeBtnData(final List<HomeButtonInfo> btnInfos) {
        if(btnInfos != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < btnInfos.size(); i++) {
                        HomeButtonInfo btnInfo = btnInfos.get(i);
                        if (btnInfo != null) {
                            if (btnInfo.mHomeStatus.equals("991")) {
                                mConfig.setPreferenceBooleanValue(AppConfig.SP_KEY_SWITCH_SOCIAL, "1".equals(btnInfo.mType));
                            }
                            if (btnInfo.mThumbUrl != null && !TextUtils.isEmpty(btnInfo.mThumbUrl)) {
                                if(btnInfo.mHomeStatus.equalsIgnoreCase("992")) {
                                    ThumbCacher.getInstance().downloadBmp2Cache(
                                            MainActivity.this.getApplicationContext(), btnInfo.mThumbUrl);
                                }
                                else {
                                    ThumbCacher.getInstance().downloadBmp2Cache(
                                            MainActivity.this.getApplicationContext(), btnInfo.mThumbUrl);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void getHomeBtnData(List<HomeButtonInfo> btnInfos, boolean hasDownloadedAllBmp) {
        Log.e("jroe", "isPause " + isPause + ", hasDownloadedAllBmp=" + hasDownloadedAllBmp);
        if(btnInfos != null) {
            mHomeBtnInfos = btnInfos;
        }
        if(mHasDownloadedAllBmp) {
            mHasDownloadedAllBmp = hasDownloadedAllBmp;//不能多次变为false
        }
    }

    @Override
    public boolean hasDownloadedBmp(String bmpPath) {
        boolean hasDownloadedBmp = ThumbCacher.getInstance().hasDownloadedBmp(
                this.getApplicationContext(), bmpPath);
        ThumbCacher.getInstance().getBitmap(this.getApplicationContext(), bmpPath, new ThumbCacher.OnLoadResThumbListener() {
            @Override
            public void onLoadResThumb(Bitmap bitmap, String thumbUrl) {

            }
        });
        return hasDownloadedBmp;
    }

    @Override
    public boolean canClearConfigFile(String spKey) {
        int times = mConfig.getPreference(spKey);
        if(times == 0) {
            return true;
        }
        return false;
    }

    /**
     * Starts a new named download thread on each call.
     */
    public void webFileDownload()
    {
        fileDownloadThread = new FileDownloadThread(getApplicationContext());
        fileDownloadThread.setName("FileDownloadThread");
        fileDownloadThread.start();
    }

    @Override
    public boolean canLoadAd() {
        return !mConfig.isVipAds();
    }

    @Override
    public boolean canShowAd() {
        return false;
    }

    @Override
    public boolean canLoadAd(int adId) {
        boolean isLoadAd = false;
        if(adId == 311) {
            isLoadAd = mClicked;
            mClicked = false;
        }
        return isLoadAd;
    }

    @Override
    public void onClickCallBack(String clickEventType , String operateDescription) {
        MainpageBackgroundAction.setAction(this,null,clickEventType,operateDescription);
    }

    /**
     * The update check runs on the pool; the dialog is shown on the UI thread only when info is
     * non-null.
     */
    public void checkUpdate(){
        CacheThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                final CheckUpdateServer server = new CheckUpdateServer(getApplicationContext());
                final CheckUpdateInfo info = server.getCheckUpdateInfo();
                if(info != null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateAppVersionDialog(server,info);
                        }
                    });
                }
            }
        });

    }

    /**
     * The dialog shows only when the server allows it for this version. Dismissing it by any route
     * calls setDisableCheckUpdateThisVersion and logs the click map, which defaults to "cancel"
     * and becomes "install" when the install button is used.
     */
    private void showUpdateAppVersionDialog(final CheckUpdateServer server, final CheckUpdateInfo info) {

        if(server.canShowCheckUpdateThisVersion(info)) {

            final Map<String,String> clickStats = new HashMap<>(3);
            clickStats.put("click_button" , "cancel");

            mDlgCheckUpdate = SelfieUtil.showCheckUpdateDialog(this, info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the store page for this app's own package; with no store app
                        // installed, a toast is shown instead.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(MainActivity.this, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
                    }
                    clickStats.put("click_button" , "install");
                    mDlgCheckUpdate.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStats.put("click_button" , "cancel");
                    mDlgCheckUpdate.dismiss();
                }
            });
            mDlgCheckUpdate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    server.setDisableCheckUpdateThisVersion(info);
                    OnEvent_2_19.onEventWithArgs(getApplicationContext(),"checkupdate_dialog", clickStats);
                }
            });

            String url = info.getImgUrl();
            // With a non-empty image URL, Glide loads it into the dialog's header, showing the
            // placeholder until it arrives.
            if(!TextUtils.isEmpty(url)){
                ImageView imageView =  (ImageView)mDlgCheckUpdate.findViewById(R.id.iv_checkupdate_top);
                Glide.with(getApplicationContext())
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_checkupdate_top)
                                .centerCrop()
                                .dontAnimate()
                        )
                        .into(imageView);
            }

            mDlgCheckUpdate.show();

            // The show event is logged on the pool after the dialog appears.
            CacheThreadPool.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    Map<String,String> setMap = new HashMap<>(1);
                    setMap.put("show" , "yes");
                    OnEvent_2_19.onEventWithArgs(getApplicationContext(), "checkupdate_dialog", setMap);

                }
            });
        }

    }


    /**
     * Runs once per process flag; when the server allows a request, it fetches the country code
     * and the black country set.
     */
    private void initPushRegReceiver() {
        if(!mConfig.mBoolAlreadyInitPushRegCountryId){
            PushRegServer server = new PushRegServer(getApplicationContext());
            if(server.canRequestThisTime()){
                server.getCountryCode();
                server.getBlackCountrySet();
            }
            mConfig.mBoolAlreadyInitPushRegCountryId = true;
        }
    }

    /**
     * Initializes the ad SDK once per process flag.
     */
    private void initAdSdk(){
        if(!mConfig.mBoolAlreadyInitSdk){
            mConfig.initAdSdk(this,false);
            mConfig.mBoolAlreadyInitSdk = true;
        }
    }
}

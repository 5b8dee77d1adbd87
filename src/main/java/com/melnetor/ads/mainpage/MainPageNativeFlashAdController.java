/*
 * Shows a full-screen launch overlay over the main page and, for non-VIP users, reveals a native
 * ad in it once that ad renders. initControls inflates the overlay and, when a network is
 * available, starts a three-second countdown. initAd requests the ad at position 310 and registers
 * a render callback. If the ad renders first, the countdown stops and the ad is revealed no sooner
 * than one second after createTime. Otherwise the countdown closes the overlay. Every close path
 * goes through hideLaunchView, which sends message 3 to the shared handler and sets isLaunchClose.
 */
package com.melnetor.ads.mainpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import best.sweet.selfie.R;

import com.cydelor.common.push.network.CacheThreadPool;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.onevent.OnEventChangedOnCreate2OnResume;
import com.melnetor.onevent.OnEvent_2_32;
import com.melnetor.onevent.OnEvent_2_34;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.LaunchAnimView;
import com.melnetor.util.ScreenSizeUtil;
import com.cydelor.ad.nativead.ViewBinder;
import com.cydelor.shop.util.NetworkUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页广告控制器
 *
 */

public class MainPageNativeFlashAdController extends BaseMainPageFlashAdController {

    private final String TAG = "MainPageNativeFlashAdController";

    /**
     * These view fields are assigned in initControls, and every later method uses them without
     * null checks, so initControls must have run first.
     */
    private ViewStubCompat mLaunchViewVSC;
    private View mLaunchView;
    private LinearLayout mLaunchAdsView;
    private TextView mLaunchTextView;
    private ImageView mLaunchADLogo;
    private View mIvClose = null;
    private RelativeLayout mRlTopIcon;

    private TextView mLaunchLikePercent;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Countdown in seconds: each timer tick lowers it by one and the overlay closes at 0, so with
     * the one-second period it closes after about three seconds unless a rendered ad stops the
     * timer first.
     */
    private int mCurrTime = 3;

    /**
     * Set by hideLaunchView and never cleared; setLaunchView and onStop check it so a closed
     * overlay is not revealed again or closed a second time.
     */
    private boolean isLaunchClose = false;


    public MainPageNativeFlashAdController(Activity activity, Handler handler) {
        super(activity, handler);
    }

    /**
     * 初始化广告加载
     */
    @Override
    public void initAd() {
        //NativeAdsFactory 负责广告加载的控制
        NativeAdsFactory.loadAd(activity, 310);
        //配置每个广告的显示布局模板
        NativeAdsFactory.setViewBinder(310,
                new ViewBinder.Builder(mLaunchAdsView)
                        .titleId(R.id.ads_title_txt)
                        .iconImageId(R.id.ads_icon_image)
                        .textId(R.id.ads_description_txt)
                        .callToActionId(R.id.ads_action_btn)
                        .privacyInfoLayoutId(R.id.adchoicesrootview)
                        .build(), new NativeAdsFactory.AdsListener() {
            // Stopping the timer here keeps the countdown from closing the overlay over a rendered
            // ad; VIP users return before that, so for them the countdown still closes it.
            @Override
            public void render() {
                //如果是vip用户 不显示广告
                if (AppConfig.getInstance().isVipAds()) return;

                //渲染成功的回调
                stopTimer();
                //打点记录广告是否显示
                OnEvent_2_32.onEventWithoutArgs(activity, "home_ad_flashPage_loadAD_show");
                //记录全局首页开屏广告是否展示成功
                markTodayMainFlashAdLoaded();
                // Keeps the ad hidden until at least one second after createTime: at 400 ms
                // elapsed the reveal is posted 600 ms later, and at 1500 ms it happens at once.
                long offsetTime = System.currentTimeMillis() - createTime;
                if (offsetTime >= 1000) {
                    setLaunchView();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setLaunchView();
                        }
                    }, 1000 - offsetTime);
                }
            }

            @Override
            public void onClicked() {

                //渲染点击的回调
            }
        });
    }

    /**
     * 控件初始化
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void initControls() {
        // The layout must be set on the stub before inflate, and the returned view is the root
        // that the lookups below search.
        mLaunchViewVSC = (ViewStubCompat) activity.findViewById(R.id.vsc_home_page_ads_launch_view);
        mLaunchViewVSC.setLayoutResource(R.layout.main_launch_view);
        mLaunchView = mLaunchViewVSC.inflate();
        // Registering a listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching views behind it.
        mLaunchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拦截点击
            }
        });
        // The top area height is 200/640 of the screen height, so 1280 px gives 400 px; the cast
        // requires the parent to supply LinearLayout parameters.
        mRlTopIcon = (RelativeLayout) activity.findViewById(R.id.ad_top_icon_rl);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRlTopIcon.getLayoutParams();
        layoutParams.height = (ScreenSizeUtil.getScreenHeight() * 200 / 640);
        mRlTopIcon.setLayoutParams(layoutParams);

        mIvClose = mLaunchView.findViewById(com.lanrovo.detect.R.id.iv_close);
        mLaunchAdsView = (LinearLayout) mLaunchView.findViewById(R.id.ad_view_ll);
        mLaunchADLogo = (ImageView) mLaunchView.findViewById(R.id.ad_logo_icon);
        mLaunchTextView = (TextView) mLaunchView.findViewById(R.id.tv_ad_skip);
        // The close icon and the skip text share one listener that closes the overlay.
        View.OnClickListener onCLickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLaunchView();
            }
        };
        mIvClose.setOnClickListener(onCLickListener);
        mLaunchTextView.setOnClickListener(onCLickListener);

        mLaunchLikePercent = (TextView) mLaunchView.findViewById(R.id.launch_like_txt);

        Random random = new Random();
        // nextInt(99) yields 0 to 98, and % 20 + 80 maps that into 80 to 99; for example 57 gives
        // 17 + 80 = 97.
        int preLaunchLikePercent = random.nextInt(99) % 20 + 80;
        mLaunchLikePercent.setText("You have " + preLaunchLikePercent + "% might like");

        launchAnimView = (LaunchAnimView) mLaunchView.findViewById(R.id.lav_animview);

        //检测网络情况
        if (NetworkUtil.isNetworkAvailable(activity.getApplicationContext())) {
            // With a network, the overlay shows, the countdown and animation start, and both
            // analytics events are sent on the pool's thread rather than this one.
            mLaunchView.setVisibility(View.VISIBLE);
            startTimer();
            launchAnimView.startAnim();
            CacheThreadPool.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    //打点记录主页ads view 是否显示
                    OnEvent_2_32.onEventWithoutArgs(activity, "home_ad_flashPage_onresume");
                    //打点记录首页开屏显示量
                    OnEventChangedOnCreate2OnResume.onEvent("ad_home_flash_view_show");
                }
            });
        } else {
            // Without a network the overlay is hidden and no countdown is started.
            mLaunchView.setVisibility(View.GONE);
        }
    }

    /**
     * 释放广告
     */
    @Override
    public void destroy() {
        // 释放开屏广告控件
        NativeAdsFactory.remove(310);
    }

    /**
     * Closes the overlay when the activity stops, unless it is already closed, so message 3 is not
     * sent twice from here.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!isLaunchClose) {
            hideLaunchView();
        }
    }

    /**
     * Unlike onStop, this calls hideLaunchView without checking isLaunchClose.
     */
    @Override
    public void hideLaunch() {
        super.hideLaunch();
        hideLaunchView();
    }

    /**
     * The reveal is guarded because the delayed post from render can arrive after the activity is
     * finishing or the overlay has closed.
     */
    private void setLaunchView() {
        if (!activity.isFinishing() && !isLaunchClose) {
            mLaunchADLogo.setVisibility(View.VISIBLE);
            mLaunchAdsView.setVisibility(View.VISIBLE);
            OnEvent_2_34.onEvent(activity.getApplicationContext(), "ad_home_flash_show");
        }
    }

    /**
     * 开始计数，每秒回调一次
     */
    private void startTimer() {
        // A cancelled Timer cannot be scheduled again, so stopTimer nulls both fields and this
        // method creates new ones; the first tick comes after one second and then every second.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Ticks run on the Timer thread, and posting to handler moves the countdown
                    // and any view change onto the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrTime--;
                            if (mCurrTime == 0) {
                                hideLaunchView();
                            }
                        }
                    });
                }
            };
        }

        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * 取消计时器
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Single close path: stop the countdown, hide the overlay, send message 3 to handler and mark
     * the overlay closed.
     */
    private void hideLaunchView() {
        stopTimer();
        mLaunchView.setVisibility(View.GONE);
        handler.sendEmptyMessage(3);
        isLaunchClose = true;
    }

    @Override
    public boolean isLaunchClose() {
        return isLaunchClose;
    }
}

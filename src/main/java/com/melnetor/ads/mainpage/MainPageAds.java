/*
 * Drives the main page's top banner, where a default background card and a native ad container
 * share one slot and the ad slides in over the card once it renders. onCreate sets up the views, a
 * ViewBinder and the first ad position. onStart either shows an ad that is already rendered or
 * loaded, or binds a render listener. onStop removes or swaps the position, requests the next load
 * and may reload an interstitial. Every load decision goes through canLoadAd, which re-reads a
 * remote switch and then asks the injected condition, and onResume reads mState before showing the
 * interstitial.
 */
package com.melnetor.ads.mainpage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import best.sweet.selfie.R;

import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.homepage.roundimgaeview.RoundedImageView;
import com.melnetor.homepage.LinearGradientView;
import com.melnetor.selfie.mainpage.MainpageBackgroundAction;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.Util;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;
import com.cydelor.ad.nativead.ViewBinder;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class MainPageAds implements IMainAdCondition {

    private RoundedImageView mMainBg;
    private RelativeLayout mMainBgLayout;
    private View mAdsContainer;
    private ObjectAnimator mTransAnimator = null;
    private ViewBinder mViewBinder;
    /**
     * Holds the ad positions. onCreate seeds it and onStop may replace it, and onStart uses only
     * the first entry.
     */
    private List<Integer> mAdsIdList = new ArrayList<>();
    private boolean mUpdateIconStatus = false;
    /**
     * Position last chosen in onStart or onStop; it is -1 until then.
     */
    private int mCurrentAds = -1;

    private IMainAdCondition mAdCondition = null;
    /**
     * Remote switch result, refreshed on every canLoadAd call. It starts true, so a missing config
     * allows ads.
     */
    private boolean mEnableLoadAd = true;

    private InterstitialAds mInterstitialAds = null;
    private boolean mEnableLoadInterstitialAd = false;
    /**
     * Only state 4 lets onResume show the interstitial. loadInterstitialAd sets 2, and its
     * callbacks set 4, 8 or 1.
     */
    private int mState = 1; //1-IDLE, 2-LOADING,4-LOADED,8-FAILURE

    private LinearGradientView mGradinetView;

    public MainPageAds(@NonNull IMainAdCondition adCondition,LinearGradientView gradientView) {
        mAdCondition = adCondition;
        mGradinetView = gradientView;
    }
    public void onCreate(final Activity activity) {
        // The factory is initialised and the first position added only when loading is allowed.
        // Otherwise the list stays empty and onStart shows just the default card.
        if (canLoadAd()) {
            NativeAdsFactory.init(activity);
            mAdsIdList.add(279);
        }
        mMainBgLayout = (RelativeLayout) activity.findViewById(R.id.layout_ad_default_img);

        mGradinetView.setStartColor(Color.parseColor("#fdeeee"));

        mMainBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainpageBackgroundAction.setAction(activity, null, "com.melnetor.shop.ShopActivity", "top_banner");

            }
        });

        mMainBg = (RoundedImageView) activity.findViewById(R.id.default_coverImage);
        mAdsContainer = activity.findViewById(R.id.main_native_ad_imageview);

        // Posted so sizes are read after layout. The ad image area gets height width / 1.9 and the
        // bottom strip gets the rest; for example, a card 950px wide and 700px high gives 500 and
        // 200.
        mMainBg.post(new Runnable() {
            @Override
            public void run() {
                int x = (int) (mMainBg.getWidth() / 1.9);
                View relativeLayout = mAdsContainer.findViewById(R.id.size_context_rl);
                ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
                layoutParams.height = x;

                RelativeLayout adbottom = (RelativeLayout) activity.findViewById(com.lanrovo.detect.R.id.ad_bottom_rl);
                ViewGroup.LayoutParams layoutParams1 = adbottom.getLayoutParams();
                layoutParams1.height = mMainBg.getHeight() - x;

            }
        });

        // Built once and reused by every binding made in onStart.
        mViewBinder = new ViewBinder.Builder(mAdsContainer).setActivity(activity).titleId(com.lanrovo.detect.R.id.native_title).iconImageId(com.lanrovo.detect.R.id.native_icon)
                .mainLayoutId(com.lanrovo.detect.R.id.native_coverImage).callToActionId(com.lanrovo.detect.R.id.native_titleForAdButton).privacyInfoLayoutId(com.lanrovo.detect.R.id.fb_adchoicesrootview).build();
    }

    private int getWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    private int getProgressRadius(Activity activity, int progressRate) {
        float dimension = activity.getResources().getDimensionPixelOffset(R.dimen.size_example_image);
        float progress_rate = progressRate / 100f;
        return (int) (dimension * progress_rate) / 2;
    }

     public void onStart(boolean gradient) {
         DebugUtil.logV("onStart render banner ads");
        // Starts with the default card shown and the ad hidden. The branches below flip these only
        // when an ad is ready.
        mAdsContainer.setVisibility(View.INVISIBLE);
        mMainBgLayout.setVisibility(View.VISIBLE);//show

        if(gradient) {
            mGradinetView.setStartColor(Color.parseColor("#fdeeee"));
        }
        if (canLoadAd()) {
            if (!mAdsIdList.isEmpty()) {
                mCurrentAds = mAdsIdList.get(0);
                // A rendered ad is shown at once, with no new binding and no animation.
                if (NativeAdsFactory.isRendered(mCurrentAds)) {
                    DebugUtil.logV(mCurrentAds + " has rendered! dont need to render again.");
                    mAdsContainer.setVisibility(View.VISIBLE);
                    if(gradient) {
                        mGradinetView.setStartColor(Color.parseColor("#e8ebfd"));
                    }
                    mMainBgLayout.setVisibility(View.INVISIBLE);
                } else {
                    // An ad that is loaded but not yet rendered is shown straight away, but still
                    // gets the binder below so rendering fills the container.
                    if (NativeAdsFactory.isLoaded(mCurrentAds)) {
                        mAdsContainer.setVisibility(View.VISIBLE);
                        if(gradient) {
                            mGradinetView.setStartColor(Color.parseColor("#e8ebfd"));
                        }
                        mMainBgLayout.setVisibility(View.INVISIBLE);
                    }
                    // Clearing before setting replaces any listener left from an earlier onStart.
                    NativeAdsFactory.clearViewBinder(mCurrentAds);
                    NativeAdsFactory.setViewBinder(mCurrentAds, mViewBinder, new NativeAdsFactory.AdsListener() {
                        @Override
                        @SuppressLint("WrongConstant")
                        public void render() {
                            // Checked again at render time, since the switch or the condition may
                            // have changed after binding.
                            if (canLoadAd()) {
                                if (NativeAdsFactory.isNativeLanrovoAd(mCurrentAds)) {
                                    // For that ad type, the privacy-info container is emptied.
                                    ViewGroup fbAdChoiceRootView = (ViewGroup) mAdsContainer.findViewById(com.lanrovo.detect.R.id.fb_adchoicesrootview);
                                    fbAdChoiceRootView.removeAllViews();
                                }

                                if (mAdsContainer != null) {

                                    mAdsContainer.setVisibility(View.VISIBLE);
                                    // Slides the default card out and the ad in.
                                    startShiftUpAnim();

                                }
                            }
                        }

                        @Override
                        public void onClicked() {

                        }

                    });
                }
            }

        }
    }



    public void onStop(Activity activity) {
        mMainBgLayout.clearAnimation();


        if (canLoadAd()) {

            // Without network, the current position is removed and the method returns, skipping
            // the interstitial step too.
            if (!Util.isNetworkAvailable(activity)) {
                // has no request! no network.

                NativeAdsFactory.remove(mCurrentAds);
                android.util.Log.e("LanrovoAdSdk",mCurrentAds + " networkerror  no request.");
                return;
            }

            // Once the first position is not loading, it is removed and 311 becomes the only
            // entry, so later onStart calls bind to 311.
            if (mCurrentAds == 279 && !NativeAdsFactory.isLoading(mCurrentAds)) {
                NativeAdsFactory.remove(mCurrentAds);
                mAdsIdList.clear();
                mCurrentAds = 311;// load first.
                mAdsIdList.add(mCurrentAds);
            }

            //   玩家刚切回前台的时候，如果PUA wifi正在加载中，就别调用了 A
            if (mCurrentAds == 311 && canLoadAd(mCurrentAds) && !NativeAdsFactory.isLoading(mCurrentAds)) {
                // load back ad first
                NativeAdsFactory.reloadAd(activity, 311);
            }

        }

        // The interstitial reload runs once per enable: the flag is cleared before the old ad is
        // destroyed and a fresh load starts.
        if (canLoadAd() && mEnableLoadInterstitialAd) {
            mEnableLoadInterstitialAd = false;
            destroyInterstitialAd();
            loadInterstitialAd(activity);
        }
    }

    public void onDestroy() {
        // Calls the factory's no-argument destroy, then releases the interstitial.
        NativeAdsFactory.destroy();
        destroyInterstitialAd();
    }

    public void resetDefaultImage() {
        // Returns the slot to the default card, as onStart does before checking for an ad.
        mAdsContainer.setVisibility(View.INVISIBLE);//AdsContainer  Ad
        mMainBgLayout.setVisibility(View.VISIBLE);//mMain  show
        mGradinetView.setStartColor(Color.parseColor("#fdeeee"));

    }


    private void startShiftUpAnim() {

        // The card is made visible for the animation. Over 800 ms it slides left by its width plus
        // 50px while the ad slides in from one container width to the right.
        mMainBgLayout.setVisibility(View.VISIBLE);
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("translationX", 0f, -(mMainBg.getWidth() + 50));
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("translationX", mAdsContainer.getWidth(), 0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mMainBgLayout, p1);
        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(mAdsContainer, p2);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator).with(animator2);
        animatorSet.setDuration(800);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end, the card's X is reset and the card is hidden, so it is back in place
                // for resetDefaultImage or the next onStart.
                mMainBgLayout.setX(0);
                mAdsContainer.setVisibility(View.VISIBLE);
                mGradinetView.setStartColor(Color.parseColor("#e8ebfd"));
                mMainBgLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void initFirebaseSwitch() {

        FirebaseRemoteConfigUtil firebaseRemoteConfigUtil = FirebaseRemoteConfigUtil.getInstance();
        String mainadswitchValueStr = firebaseRemoteConfigUtil.getConfig("ss_mainpagetopad_switcher_271");
        if (CommonUtil.DEBUG) Log.e("MainPageAds", "mainadswitchValueStr : " + mainadswitchValueStr);
        // An empty or missing value keeps the previous flag. Any value other than "0" enables
        // loading and "0" disables it.
        if (!TextUtils.isEmpty(mainadswitchValueStr)) {
            try {
                mEnableLoadAd = !mainadswitchValueStr.equals("0");
            } catch (NumberFormatException e) {
            }
        }
        return;
    }

    @Override
    public boolean canLoadAd() {
        initFirebaseSwitch();
        // && binds before ?:, so the switch must be on and the condition non-null before the
        // condition is asked; otherwise the result is false.
        return mEnableLoadAd && mAdCondition != null ? mAdCondition.canLoadAd() : false;
    }

    @Override
    public boolean canShowAd() {
        // Always false in this class.
        return false;
    }

    @Override
    public boolean canLoadAd(int adPosition) {
        initFirebaseSwitch();
        // Same gate as canLoadAd(), but the condition is asked about the given position.
        return mEnableLoadAd && mAdCondition != null ? mAdCondition.canLoadAd(adPosition) : false;
    }


    //************************************InterstialAds*************//
    public void enableLoadInterstitialAd(boolean enable) {
        mEnableLoadInterstitialAd = enable;
    }

    public void onResume(boolean boolean_show, Activity activity) {

        // Shows only when the caller passes false and the interstitial has finished loading (state
        // 4). A failed show is logged and the state is left as is.
        if (!boolean_show) {
            if (mInterstitialAds != null && mInterstitialAds.isLoaded() && mState == 4) {
                try {
                    mInterstitialAds.show();//Ad  show
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void destroyInterstitialAd() {
        if (mInterstitialAds != null) {
            mInterstitialAds.destroy();
            mInterstitialAds = null;
        }
        // Resets to idle even when there was no ad.
        mState = 1;//1-IDLE, 2-LOADING,4-LOADED,8-FAILURE
    }

    private void loadInterstitialAd(final Activity activity) {
        // Creates a fresh ad for each load. onStop destroys the previous one before calling this.
        mInterstitialAds = new InterstitialAds(activity, 278);

        mInterstitialAds.setListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded() {
                // The null check ignores a load that completes after destroyInterstitialAd cleared
                // the field.
                if (mInterstitialAds != null) {
                    mState = 4;
                }
            }

            @Override
            public void onInterstitialFailed(String errorMessage) {
                mState = 8;
            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialDismissed() {
                // Back to idle after dismissal, so onResume does not show the same ad again.
                mState = 1;
            }

            @Override
            public void onAdImpression() {

            }
        });

        // Set before loadAd, so a callback that fires during loadAd is not overwritten.
        mState = 2;//2-loading
        mInterstitialAds.loadAd();
    }
}

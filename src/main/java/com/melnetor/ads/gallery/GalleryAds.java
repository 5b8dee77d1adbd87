/*
 * Shows one native ad card inside a given RelativeLayout. The constructor reuses or inflates the
 * card, sizes its cover image and hides it. Unless ads are off for its position, it also registers
 * itself with a headless LifeCycleFragment and, for non-VIP users, starts the ad load. loadAds
 * reloads through the factory only when the position is neither loading nor loaded, then
 * adViewBinder attaches a binder. That binder's render callback, run on the UI thread, puts the
 * card into the root layout, shows it and slides it in. onResume reattaches the card, onDestroy
 * drops the binder, and the static stop removes an ad that was already rendered.
 */
package com.melnetor.ads.gallery;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.base.LifeCycleFragment;
import com.melnetor.common.R;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ScreenSizeUtil;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.nativead.ViewBinder;

public class GalleryAds implements LifeCycleFragment.LifecycleListener {

    private View mAdRootView = null;
    private View mAnimView = null;
    private RelativeLayout mRlRootView = null;
    private Activity mActivity;
    /**
     * Cleared in loadAds when the position has already been rendered, so a card that is bound
     * again to an ad seen before appears without the slide-in.
     */
    private boolean mBoolDoAnimator = true; // if ad has rendered.(after stop doesn't need do animator.)
    /**
     * Ad position key used for every factory and SDK call in this class, including the static
     * stop.
     */
    private static final int mAdPosition = 397;

    public GalleryAds(RelativeLayout relativeLayout, Activity activity) {
        mRlRootView = relativeLayout;
        mActivity = activity;
        // An existing first child of the layout is reused as the card, so building over the same
        // layout again does not inflate a second card.
        if (mRlRootView != null && mRlRootView.getChildCount() > 0) {
            mAdRootView = mRlRootView.getChildAt(0);
        } else {
            mAdRootView = LayoutInflater.from(mActivity).inflate(R.layout.layout_gallery_item_ads, null);
        }

        // Cover width is the screen width less 20dp of margin, and height is width / 1.9. For
        // example, 1080px at density 3 gives 1080 - 60 = 1020 wide and (int)(1020 / 1.9) = 536
        // high.
        int screenWidth = ScreenSizeUtil.getScreenWidth() - DensityUtil.dip2px(activity, 20);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(screenWidth, (int)(screenWidth / 1.9));
        mAdRootView.findViewById(R.id.native_coverImage).setLayoutParams(imgParams);

        mAnimView = mAdRootView;
        // Kept gone until the render callback makes it visible, so an empty card is not shown
        // before an ad renders.
        mAdRootView.setVisibility(View.GONE);
        // When ads are off for this position, nothing is registered or loaded and the card stays
        // gone.
        if (AdSdk.getInstance().isAdOff(mAdPosition)) {
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        if (fm == null) {
            return;
        }
        // One headless fragment, found by this tag, carries the lifecycle events. An existing one
        // just gets this listener, otherwise a new one is committed under the tag;
        // commitAllowingStateLoss lets the add go through after state was saved, and any exception
        // is only logged.
        Fragment fragment = fm.findFragmentByTag("GalleryAds");
        if (fragment != null) {
            LifeCycleFragment lifeCycleFragment = (LifeCycleFragment) fragment;
            lifeCycleFragment.addLifecycleListener(this);
        } else {
            LifeCycleFragment<GalleryAds> lifeCycleFragment = new LifeCycleFragment();
            lifeCycleFragment.addLifecycleListener(this);
            try {
                fm.beginTransaction().add(lifeCycleFragment, "GalleryAds").commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // VIP users skip the load, though the lifecycle listener is still registered.
        if (!AppConfig.getInstance().isVipAds()) {
            loadAds();
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Removing all views before adding keeps the card from being added twice; adding a view
        // that already has a parent would throw.
        if (mRlRootView != null) {
            mRlRootView.removeAllViews();
            mRlRootView.addView(mAdRootView);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Drops the binder that adViewBinder registered for this position.
        NativeAdsFactory.clearViewBinder(mAdPosition);
    }

    public void loadAds() {
        if (NativeAdsFactory.isRendered(mAdPosition)) {  // had rendered id.
            mBoolDoAnimator = false;
        }

        // Both branches bind. Only a position that is neither loading nor loaded gets a reload
        // first, so a pending or finished load is reused.
        if (!NativeAdsFactory.isLoading(mAdPosition) && !NativeAdsFactory.isLoaded(mAdPosition)) {
            NativeAdsFactory.reloadAd(mActivity.getApplicationContext(), mAdPosition);
            adViewBinder();
        } else {
            adViewBinder();
        }
    }

    public void adViewBinder() {
        // Maps the card's view ids to the title, icon, cover, description, action button and
        // privacy-info slots. render posts its work through runOnUiThread, so the view changes
        // happen on the UI thread whichever thread calls it.
        NativeAdsFactory.setViewBinder(mAdPosition, new ViewBinder.Builder(mAdRootView).setActivity(mActivity).titleId(R.id.native_title).iconImageId(R.id.native_icon)
                .mainLayoutId(R.id.native_coverImage).textId(R.id.native_description).callToActionId(R.id.native_titleForAdButton).privacyInfoLayoutId(R.id.fb_adchoicesrootview).build(),
                new NativeAdsFactory.AdsListener() {
                    @Override
                    public void render() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRlRootView != null) {
                                    mRlRootView.removeAllViews();
                                    mRlRootView.addView(mAdRootView);
                                }
                                if (mAdRootView != null) {
                                    mAdRootView.setVisibility(View.VISIBLE);
                                }

                                if (mBoolDoAnimator) {
                                    doAnimator();
                                }
                            }
                        });
                    }

                    @Override
                    public void onClicked() {
                    }
                });
    }

    private void doAnimator() {
        if (null == mAdRootView) {
            return;
        }
        mAdRootView.clearAnimation();
        // Slides the card from one own height above (-1 of self on Y) down into place over 800 ms.
        // clearAnimation first stops any earlier run.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(800);
        mAdRootView.startAnimation(translateAnimation);
    }

    public static void stop(){
        // Static, so it needs no instance. Only an ad already rendered at this position is
        // removed.
        if (NativeAdsFactory.isRendered(mAdPosition)) {
            NativeAdsFactory.remove(mAdPosition);
        }
    }
}

/*
 * Loads a small banner for the collage gallery slot as soon as it is constructed. Once the banner
 * arrives, it swaps the ad into the given container and slides the container down by animating its
 * top margin. destroy() releases the ad and puts the margin back to its resting value, on the main
 * thread. View work from ad callbacks is posted through the supplied Handler, and request, load
 * and click counts go to the analytics helpers.
 */
package com.melnetor.ads;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.bumptech.glide.util.Util;
import com.melnetor.onevent.OnEventChangedOnCreate2OnResume;
import com.melnetor.onevent.OnEvent_2_30;
import com.melnetor.onevent.OnEvent_2_34;
import com.melnetor.util.DensityUtil;
import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.bannerad.AdSize;
import com.cydelor.ad.bannerad.AdView;

/**
 * Banner广告的显示。
 */

public class CollageGalleryTopBannerAds {
    protected Handler mHandler = null;
    protected RelativeLayout mContainer = null;
    protected AdView mAdView = null;
    protected Activity mActivity;

    public CollageGalleryTopBannerAds(Activity activity, Handler handler, RelativeLayout container) {
        mActivity = activity;
        mHandler = handler;
        mContainer = container;

        // loadAd runs from this constructor, so a subclass override executes before the subclass's
        // own constructor body.
        loadAd();
    }

    protected void loadAd() {
        mAdView = new AdView(mActivity, AdPosition.COLLAGE_GALLERY_TOP_BANNER, AdSize.BANNER_SMALL);
        mAdView.setAdSize(AdSize.BANNER_SMALL);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onLoaded(Ad ad) {
                // View changes go through mHandler so they run on its thread; the null check
                // covers destroy() clearing mAdView before this task runs.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mContainer.removeAllViews();
                        if (null != mAdView) {
                            mContainer.addView(mAdView);
                        }
                        animateBannerIn();
                    }
                });
                OnEvent_2_34.onEvent(mActivity.getApplicationContext(), "ad_collage_gallery_load_succeed");
            }

            @Override
            public void onError(AdError adError) {

            }

            @Override
            public void onClicked(Ad ad) {
                // 统计Banner广告点击
                OnEvent_2_30.onEventWithoutArgs(mActivity.getApplicationContext(), "collage_bannerAD_click");
            }

            @Override
            public void onShow(Ad ad) {

            }
        });
        mAdView.loadAd();
        // 统计Banner广告请求次数
        OnEventChangedOnCreate2OnResume.onEvent("ad_collage_gallery_request");
    }

    public void destroy() {
        if (null != mAdView) {
            mAdView.destroy();
            mAdView = null;
        }
        // destroy() may be called off the main thread, so in that case the layout reset is posted
        // there.
        if (Util.isOnMainThread()) {
            resetBannerPosition();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetBannerPosition();
                }
            });
        }
    }

    protected void animateBannerIn() {
        if (null != mContainer) {
            int h = DensityUtil.dip2px(mActivity, 5);
            // The top margin animates from 5dp to 55dp; if dip2px gives 10 px for 5dp, it runs
            // from 10 to 110 px over 500 ms.
            ValueAnimator anim = ObjectAnimator.ofInt(new int[]{h, h * 11});
            anim.setDuration(500);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int top = (Integer) animation.getAnimatedValue();
                    // Each frame rewrites the container's topMargin; the container must sit in a
                    // RelativeLayout or this cast fails.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
                    params.topMargin = top;
                    mContainer.setLayoutParams(params);
                }
            });
            anim.start();
        }
    }

    protected void resetBannerPosition() {
        if (null != mContainer) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
            // 5dp matches the animation's start value, so a reset banner returns to where the
            // slide began.
            params.topMargin = DensityUtil.dip2px(mActivity, 5);
            mContainer.setLayoutParams(params);
        }
    }
}

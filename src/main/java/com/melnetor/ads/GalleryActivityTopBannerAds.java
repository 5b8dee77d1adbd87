/*
 * Reuses the collage banner's container handling and animation for the gallery top slot. It loads
 * a banner only when no ad config is available or the gallery native ad slot is switched off,
 * clears the container on failure, and sends no analytics events.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.bannerad.AdSize;
import com.cydelor.ad.bannerad.AdView;

public class GalleryActivityTopBannerAds extends CollageGalleryTopBannerAds {

    public GalleryActivityTopBannerAds(Activity activity, Handler handler, RelativeLayout container) {
        super(activity, handler, container);
    }

    @Override
    protected void loadAd() {
        // A missing config is treated like the native slot being off, so the banner still loads;
        // otherwise nothing is created and mAdView stays null.
        if (AdSdk.getInstance().getmAdConfig() ==null || AdSdk.getInstance().isAdOff(AdPosition.NORMAL_GALLERY_NATIVEAD)) {
            mAdView = new AdView(mActivity, AdPosition.GALLERYACT_TOP_BANNER, AdSize.BANNER_SMALL);
            mAdView.setAdSize(AdSize.BANNER_SMALL);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onLoaded(Ad ad) {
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
                }

                @Override
                public void onError(AdError adError) {
                    // On failure the margin is reset before the container is emptied, which undoes
                    // any earlier slide-in.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetBannerPosition();
                            mContainer.removeAllViews();
                        }
                    });
                }

                @Override
                public void onClicked(Ad ad) {
                }

                @Override
                public void onShow(Ad ad) {

                }


            });
            mAdView.loadAd();
        }
    }
}

/*
 * Ties an ImageView to one interstitial ad. The constructor hides the view, sets a tap to show the
 * ad, and starts loading. The ad listener then shows the view when the ad loads and hides it on
 * failure or dismissal. Nothing reloads the ad, so after one dismissal the box stays hidden.
 * onDestory releases the ad and must be called along with the screen's own end.
 */
package com.melnetor.selfie.giftbox;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;
import com.melnetor.ads.AdPosition;
import com.melnetor.onevent.OnEvent_2_15;

/**
 * The gift box of the editor and collage screens: the box shows once the gift-box interstitial
 * ad has loaded, and a tap shows the ad. Until then, and after it, the box stays hidden.
 */
public class InterstitialGiftBox {
    private final Activity mActivity;
    private final ImageView mBoxView;
    private InterstitialAds mInterstitialAds;

    public InterstitialGiftBox(Activity activity, ImageView boxView) {
        mActivity = activity;
        mBoxView = boxView;
        // A null view gets no ad at all; mInterstitialAds stays null, so onDestory does nothing.
        if (mBoxView == null) {
            return;
        }
        mBoxView.setVisibility(View.GONE);
        mBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before loading, or after onDestory, do nothing; a tap logs the click event
                // before the ad shows.
                if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                    OnEvent_2_15.onEventWithoutArgs(mActivity.getApplicationContext(),
                            OnEvent_2_15.EVENT_ID_GIFTBOX_TRAD_CLICK);
                    mInterstitialAds.show();
                }
            }
        });
        mInterstitialAds = new InterstitialAds(activity, AdPosition.GFITBOX);
        mInterstitialAds.setListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded() {
                // A load that finishes while the screen is closing leaves the box hidden.
                if (!mActivity.isFinishing()) {
                    mBoxView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onInterstitialFailed(String error) {
                mBoxView.setVisibility(View.GONE);
            }

            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialClicked() {
            }

            @Override
            public void onInterstitialDismissed() {
                mBoxView.setVisibility(View.GONE);
            }

            @Override
            public void onAdImpression() {
            }
        });
        mInterstitialAds.loadAd();
    }

    public void onDestory() {
        if (mInterstitialAds != null) {
            mInterstitialAds.destroy();
            // Cleared so a second call does nothing and later taps are ignored.
            mInterstitialAds = null;
        }
    }
}

/*
 * Stand-in for the maker's ad SDK (not served by any registry): the callbacks of an interstitial ad.
 */
package com.cydelor.ad.interstitial;

public interface InterstitialAdListener {
    void onInterstitialLoaded();

    void onInterstitialFailed(String errorMessage);

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialDismissed();

    void onAdImpression();
}

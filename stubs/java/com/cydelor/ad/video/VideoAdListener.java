/*
 * Stand-in for the maker's ad SDK (not served by any registry): the callbacks of a rewarded video ad.
 */
package com.cydelor.ad.video;

public interface VideoAdListener {
    void onVideoAdFailedToLoad(String error);

    void onVideoAdFailedToShow(String error);

    void onVideoAdClosed();

    void onVideoAdClicked();

    void onVideoAdLoaded();

    void onRewarded(boolean rewardValid);
}

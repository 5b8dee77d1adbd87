/*
 * Stand-in for the maker's ad SDK (not served by any registry): the callbacks of a native or banner ad.
 */
package com.cydelor.ad;

public interface AdListener {
    void onLoaded(Ad ad);

    void onError(AdError adError);

    void onClicked(Ad ad);

    void onShow(Ad ad);
}

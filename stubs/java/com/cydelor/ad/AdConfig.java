/*
 * Stand-in for the maker's ad SDK (not served by any registry): the type of the ad server's config, which
 * AdSdk.getmAdConfig() would hand out. No config is ever loaded, so none is made.
 */
package com.cydelor.ad;

import android.content.Context;

public class AdConfig {
    private AdConfig() {
    }

    public boolean isShowAdByConfig(Context context, int slotId) {
        return true;
    }
}

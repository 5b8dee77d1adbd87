/*
 * Stand-in for the maker's ad SDK (not served by any registry): the type of a loaded native ad from one
 * network. None is ever loaded.
 */
package com.cydelor.ad.nativead;

import com.cydelor.ad.Ad;

public class NativeAdGoogle extends Ad {
    private NativeAdGoogle() {
    }
}

/*
 * Adds a per-position check to the general ad condition, so loading can be gated for one ad
 * position.
 */
package com.melnetor.ads.mainpage;

import com.melnetor.ads.IAdCondition;

public interface IMainAdCondition extends IAdCondition {
    boolean canLoadAd(int adposition);
}

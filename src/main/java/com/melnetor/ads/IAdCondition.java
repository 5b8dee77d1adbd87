/*
 * Two separate checks: whether an ad may be loaded, and whether it may be shown.
 */
package com.melnetor.ads;

public interface IAdCondition {

    boolean canLoadAd();

    boolean canShowAd();
}

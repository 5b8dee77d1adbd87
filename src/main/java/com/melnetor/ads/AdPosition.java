/*
 * Numeric ad slot IDs handed to the ad views and loaders. The shown code uses the collage and
 * gallery banner slots, the gallery native slot as an on/off switch, and the two slots that
 * NativeAdsFactory preloads.
 */
package com.melnetor.ads;

/**
 * 广告位ID
 */
public class AdPosition {
    public final static int MAINACT_SPLASH_NATIVE = 310;
    public final static int MAINACT_SPLASH_INTERSTITIAL = 278;


    public final static int MAINACT_TOP_1ST = 279;
    public final static int MAINACT_TOP_2ND = 311;
    public final static int COLLAGE_GALLERY_TOP_BANNER = 313;
    public final static int GALLERYACT_TOP_BANNER = 281;
    public final static int NORMAL_GALLERY_NATIVEAD = 397;
    public final static int SHAREACT_NATIVE2 = 396;
    public final static int SHARE = 284;

    public final static int SHAREACT_INTERSTITIAL = 283;

    public final static int SHOP_LIST_FILTER=33;
    public final static int SHOP_LIST_COLLAGE = 34;
    public final static int SHOP_RESOURCE_DOWNLOAD = 312;
    public final static int GFITBOX = 280;

    public final static int NORMAL_GALLERY_ZERO = 106;


    public final static int VIDEO_AD = 314;
}

/*
 * Holds intent action strings for shop pages and prebuilt intent-URI strings that name the shop
 * activity or the preview action.
 */
package com.melnetor.base;

public class SelfieIntentFilter {

    /**
     * 商城页面action
     */
    public static final String INTENT_FILTER_SHOP_MANAGER_PAGE = "android.intent.action.selfie.shop.manager";
    /**
     * 商城详情页action
     */
    public static final String INTENT_FILTER_SHOP_DETAILPAGE_PREVIEW = "android.intent.action.selfie.shopdetail.preview";

    public static final String STR_INTENT_SHOPCLASSPATH = "com.melnetor.shop.ShopActivity;";

    /**
     * The class path constant ends in the semicolon that closes the component entry of this URI
     * string.
     */
    public static final String STR_INTENT_FILTER_SHOP = "#Intent;component=best.sweet.selfie/" + STR_INTENT_SHOPCLASSPATH;

    public static final String STR_INTENT_FILTER_SHOP_DETAIL = "#Intent;" + "action=" + INTENT_FILTER_SHOP_DETAILPAGE_PREVIEW + ";";


    public static final String EXTRA_KEY_FROM_PUSH = "extra_key_shop_from_push";

}

/*
 * Collects the shop's shared string and number constants. These include intent extra keys for
 * passing packages and categories between screens, activity request codes, and view modes. It also
 * holds the preference keys under which ShopRequestResourceHelper and related code cache server
 * JSON for each category, plus separate keys for recommendation lists.
 */
package com.cydelor.shop.model;

/**
 * Title:Constant
 */
public class Constant {

    public static final String EXTRA_COLLAGE_SUB_TAB_INDEX = "collageSubTabIndex";  //在拼图活动进入商店的时候，是普通拼图还是拼图插件

    /**
     * A sentinel int meant to stand apart from any real id or count.
     */
    public static final int ERROR_INT_CODE = -9999;

    /**
     * The keys are plain strings, so the sending and receiving screens must use these same
     * constants for the extras to match.
     */
    public static final String EXTRA_KEY_PACKAGE = "mShopResourcePackageV2";
    public static final String EXTRA_KEY_USE_RESOURCE = "key_use_shop_resource_ornot";
    public static final String EXTRA_KEY_USE_PACKAGE = "key_use_shop_resource_package";
    public static final String EXTRA_KEY_FROM_PUSH = "extra_key_shop_from_push";     //判断是否从PUSH
    public static final String EXTRA_KEY_STICKER_TYPE = "sticker_type";
    public static final String EXTRA_KEY_RESID = "packageId";
    public static final String EXTRA_KEY_FILTER_ENABLE = "shopNewFilterEn";
    public static final String EXTRA_KEY_CATEGORY = "packageCategoryId";    //进商店时，需要跳转到哪一分类
    public static final String EXTRA_KEY_SINGLECATE_USE_FILTER = "filter_use";  //进商店时，需要跳转到滤镜分类，表明是否是在使用

    public static final String EXTRA_KEY_FROM_SHARE = "fromShare";
    public static final String EXTRA_KEY_GO_TO_STICKER = "go_to_sticker";

    public static final String EXTRA_KEY_POINT_CATEGORY = "packageToCategoryId";        //积分介绍弹框，跳转到对应分类页面
    public static final String EXTRA_KEY_MAKEUP_TYPE = "makeup_resfolder_name";

    public static final String EXTRA_KEY_COLLAGEEX_NUM = "the_number_of_collage_limit";     //插件数量限制
    public static final String EXTRA_KEY_COLLAGEEX_DESC = "the_number_of_collage_limit_desc";     //插件数量限制的文字描述

    public static final int REQUESTCODE_CALLER_PREVIEW_ACTIVITY = 0x1001;
    /**
     * The request codes count up from the base: gallery 0x1002, collage 0x1003 and makeup 0x1004.
     * Adding a code after makeup should use base + 4 to avoid a clash.
     */
    public static final int REQUESTCODE_GALLERY = REQUESTCODE_CALLER_PREVIEW_ACTIVITY + 1;
    public static final int REQUESTCODE_COLLAGE = REQUESTCODE_CALLER_PREVIEW_ACTIVITY + 2;
    public static final int REQUESTCODE_MKAEUP = REQUESTCODE_CALLER_PREVIEW_ACTIVITY + 3;

    /**
     * Chooses whether a shop screen shows downloadable packages or the manage-installed view.
     */
    public static final int SHOP_VIEW_MODE_DOWNLOAD = 0x0101;
    public static final int SHOP_VIEW_MODE_MANAGER = 0x0102;

    /**
     * Changing any of these keys orphans the JSON cached under the old key, so the next load
     * starts with an empty cache and fetches again.
     */
    public static final String SP_KEY_SHOP_PAGE_BANNER = "sp_key_shop_page_banner_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_FILTER = "sp_key_shop_page_filter_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_STICKER = "sp_key_shop_page_sticker_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_COLLAGEEX = "sp_key_shop_page_collageex_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_MAKEUP = "sp_key_shop_page_makeup_2018_3_11";

    /**
     * These are kept apart from the home-page keys so recommendation lists and home-page lists do
     * not overwrite each other.
     */
    public static final String SP_KEY_SHOP_PAGE_FILTER_RECOMMEND = "sp_key_shop_page_filter_RECOMMEND_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_STICKER_RECOMMEND = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_COLLAGEEX_RECOMMEND = "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";
    public static final String SP_KEY_SHOP_PAGE_MAKEUP_RECOMMEND = "sp_key_shop_page_makeup_RECOMMEND_2018_3_11";

    public static final String SP_KEY_SHOP_PAGE_PARTICLE_RECOMMEND = "sp_key_shop_page_particle_RECOMMEND_2018_5_09";
    public static final String SP_KEY_SHOP_PAGE_FONT_RECOMMEND = "sp_key_shop_page_font_RECOMMEND_2018_5_09";
    public static final String SP_KEY_SHOP_PAGE_GRAFFITI_RECOMMEND = "sp_key_shop_page_graffiti_RECOMMEND_2018_5_09";

}

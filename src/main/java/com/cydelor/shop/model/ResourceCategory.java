/*
 * Defines the int ids the shop uses for resource categories, package types and display tags.
 * ShopRequestResourceHelper matches categories against these ids.
 */
package com.cydelor.shop.model;

/**
 * 商店资源分类、类型和标签
 */
public class ResourceCategory {
    /**
     * These ids are not contiguous, so they must be compared directly rather than used as array
     * indexes.
     */
    public static final int SHOP_RESOURCE_CATE_FILTER = 4;
    public static final int SHOP_RESOURCE_CATE_STICKER = 7;
    public static final int SHOP_RESOURCE_CATE_COLLAGE = 5;
    public static final int SHOP_RESOURCE_CATE_COLLAGE_EX = 9;
    public static final int SHOP_RESOURCE_CATE_MAKEUP = 16;

    // 商城所有资源包除推荐包外，默认类型
    public static final int SHOP_RESOURCE_TYPE_NORMAL = 0;
    // 商城中推荐包显示前的分享类型标识
    public static final int SHOP_RESOURCE_TYPE_SHARE = 1;
    // 商城中推荐包显示前的付费类型标识
    public static final int SHOP_RESOURCE_TYPE_PAY = 2;
    // 商城中推荐包和免费包的标识,或者滤镜类别的推荐包标识
    public static final int SHOP_RESOURCE_TYPE_RECOMMEND = 1;
    public static final int SHOP_RESOURCE_TYPE_FREE = 0;

    /**
     * 商城中默认标签标识
     */
    public static final int SHOP_RESOURCE_TAG_NORMAL = 0;

    /**
     * 商城中hot标签标识
     */
    public static final int SHOP_RESOURCE_TAG_HOT = 1;

    /**
     * 商城中New标签标识
     */
    public static final int SHOP_RESOURCE_TAG_NEW = 2;
}

/*
 * Declares the callback interfaces through which shop screens receive loaded data. The home page
 * gets banners, per-category package lists and new-tag state, while the manager and recommend
 * views get only package lists. A category id comes with each list, so one implementation can
 * serve several categories.
 */
package com.cydelor.shop.extension.view;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/**
 * 功能说明:商店主页展示
 */
public class IShopViews {

    /**
     * onResourceListener implements this interface, and ShopRequestResourceHelper calls it from a
     * background worker thread.
     */
    public interface IShopHomePageView {
        /**
         * 获取banner信息
         */
        void onShopResourceBannerInfoAttached(List<ShopHomePageBanner> infoList);

        /**
         * 获取各个分类对应的资源信息
         */
        void onShopResourceInfoAttached(List<ShopResourcePackageV2> packages, int category);

        /**
         * 获取各个分类对应的NewTag信息
         */
        void onShopCategoryNewTagInfoAttached(int category, boolean isEnable, String tagKey, String spValue);
    }

    /**
     * 商店管理页接口抽象
     */
    public interface IShopManagerPageView {
        /**
         * 获取资源包信息
         */
        void onShopResourceInfoAttached(List<ShopResourcePackageV2> packages, int category);
    }

    /**
     * 商店预览页接口抽象
     */
    public interface IShopResourceRecommendView {
        /**
         * 获取相关推荐的资源包信息
         */
        void onShopResourceInfoAttached(List<ShopResourcePackageV2> shopResourcePackageList, int category);
    }
}

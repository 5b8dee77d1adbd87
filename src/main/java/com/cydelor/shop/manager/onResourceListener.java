/*
 * Serves as an adapter for the home-page callbacks plus an extra list-loaded hook. Every method
 * body is empty, so callers override only what they need.
 */
package com.cydelor.shop.manager;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.List;

public class onResourceListener implements IShopViews.IShopHomePageView {

    @Override
    public void onShopResourceInfoAttached(List<ShopResourcePackageV2> packages, int category) {
    }

    /**
     * Protected, so ShopRequestResourceHelper can call it from the same package while other
     * callers override it in subclasses.
     */
    protected void onResourceListLoaded(int category, List<ShopResourcePackageV2> packages) {
    }

    @Override
    public void onShopResourceBannerInfoAttached(List<ShopHomePageBanner> infoList) {

    }

    @Override
    public void onShopCategoryNewTagInfoAttached(int category, boolean isEnable, String tagKey, String spValue) {

    }
}

/*
 * Holds the home page banner list, and is the object the home page presenter caches in shared
 * preferences. toString reports only the list size, or "null" when no list is set.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;

import java.util.List;

public class ShopHomePageBannerResourceResponse extends BaseResponseV2 {
    List<ShopHomePageBanner> data = null;

    public List<ShopHomePageBanner> getData() {
        return data;
    }

    public void setData(List<ShopHomePageBanner> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return super.toString() + ", data.size = " + (data == null ? "null" : data.size());
    }
}

/*
 * Carries the shop's data for a template not yet downloaded. The chained setters fill in the
 * names, the thumbnail URL and the zip URL. The shop package is what ResManager hands to the shop
 * to run the download.
 */
package com.melnetor.selfie.makeup.res;

import android.content.Context;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * A makeup template that the shop recommends and that is not on the device yet: shown by its shop
 * name and thumbnail, and downloaded (its zip) into its folder when picked.
 */
public class YunTemplate extends LocalTemplate {
    private String mThumbUrl;
    private String mZipUrl;
    private ShopResourcePackageV2 mShopResourcePackageV2;

    public YunTemplate(Context context, String path) {
        // The folder is read here like any LocalTemplate's; names set afterwards replace whatever
        // it gave.
        super(context, path);
    }

    public YunTemplate setName(String name) {
        mName = name;
        return this;
    }

    public YunTemplate setENName(String enName) {
        mENName = enName;
        return this;
    }

    public YunTemplate setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
        return this;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public YunTemplate setZipUrl(String zipUrl) {
        mZipUrl = zipUrl;
        return this;
    }

    public String getZipUrl() {
        return mZipUrl;
    }

    public ShopResourcePackageV2 getShopResourcePackageV2() {
        return mShopResourcePackageV2;
    }

    /**
     * Left null, ResManager.downLoadYunTemplate does nothing for this template.
     */
    public void setShopResourcePackageV2(ShopResourcePackageV2 shopResourcePackageV2) {
        mShopResourcePackageV2 = shopResourcePackageV2;
    }
}

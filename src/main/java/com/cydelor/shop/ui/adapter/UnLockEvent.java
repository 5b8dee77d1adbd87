/*
 * Carries a deleted locked package, which ResourceManagerAdapter posts on the default EventBus so
 * subscribers can clear its lock mark.
 */
package com.cydelor.shop.ui.adapter;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public class UnLockEvent {
    private ShopResourcePackageV2 mShopResourcePackageV2 = null;
    public UnLockEvent(ShopResourcePackageV2 shopResourcePackageV2){
        this.mShopResourcePackageV2 = shopResourcePackageV2;
    }

    public ShopResourcePackageV2 getShopResourcePackageV2(){
        return mShopResourcePackageV2;
    }
}

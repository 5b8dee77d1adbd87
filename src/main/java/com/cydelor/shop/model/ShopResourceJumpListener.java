/*
 * Lets shop screens hand package actions to their host; unLockResource reports its outcome through
 * an OnBoolResultListener rather than a return value.
 */
package com.cydelor.shop.model;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.OnBoolResultListener;

/**
 * What a shop screen does with a package: use it, and tell or lift its lock.
 */
public interface ShopResourceJumpListener {
    void onUseResource(ShopResourcePackageV2 packageV2);

    boolean isResourceLocked(ShopResourcePackageV2 packageV2);

    void unLockResource(ShopResourcePackageV2 packageV2, OnBoolResultListener listener);
}

/*
 * Wraps the single package returned by the shop server; data stays null when the response carries
 * none.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * The shop server's answer for one package: {rc, message, data}.
 */
public class ShopDetailResourceResponse extends BaseResponseV1 {
    ShopResourcePackageV2 data = null;

    public ShopResourcePackageV2 getData() {
        return data;
    }
}

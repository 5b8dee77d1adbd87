/*
 * Stand-in for the maker's billing SDK (not served by any registry): a product's listing in the
 * store. The stand-in store lists no product, so none is made.
 */
package com.cydelor.billing.util;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mDescription;

    private SkuDetails(String sku, String price, String description) {
        mSku = sku;
        mPrice = price;
        mDescription = description;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getDescription() {
        return mDescription;
    }
}

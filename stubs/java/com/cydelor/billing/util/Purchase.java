/*
 * Stand-in for the maker's billing SDK (not served by any registry): one purchase of a product.
 * The stand-in store never makes one; only a test's own call to
 * InAppBillingManager.addPurchaseForTest() does.
 */
package com.cydelor.billing.util;

import java.io.Serializable;
import java.util.UUID;

public class Purchase implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mSku;
    private boolean mPurchased;
    private String mToken = UUID.randomUUID().toString();

    public Purchase(String sku, boolean purchased) {
        mSku = sku;
        mPurchased = purchased;
    }

    public String getSku() {
        return mSku;
    }

    public boolean hasPurchased() {
        return mPurchased;
    }

    /** The store's token for the purchase, its own for each purchase. */
    public String getToken() {
        return mToken;
    }
}

/*
 * Stand-in for the maker's billing SDK (not served by any registry): the user's purchases as the
 * store reports them. The stand-in store reports none, unless a test added one.
 */
package com.cydelor.billing.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    public Inventory(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            mPurchaseMap.put(purchase.getSku(), purchase);
        }
    }

    /**
     * The purchase of the product, or null when there is none.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }
}

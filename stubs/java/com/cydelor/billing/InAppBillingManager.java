/*
 * Stand-in for the maker's billing SDK (not served by any registry), which talks to the app
 * store. It answers unpaid: set-up succeeds and the inventory query that follows reports no
 * purchase; the store lists no product; every purchase flow ends cancelled. Only a test's own
 * call to addPurchaseForTest() puts a purchase into the inventory; no run, setting or file can.
 * All callbacks come on the main thread, as the real one's do.
 */
package com.cydelor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingManager {
    private static final String TAG = "InAppBilling";
    private static final List<Purchase> sTestPurchases = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAppBillingListener mListener;

    public interface OnAppBillingListener {
        void onPurchaseFinished(boolean success, Purchase purchase);

        void onInitFinished(boolean success);

        void onQueryInventoryFinished(boolean success, Inventory inventory);

        void onConsumeAsyncFinished(boolean success, Purchase purchase);
    }

    /**
     * For tests only: from now on the inventory holds a purchase of this product.
     */
    public static synchronized void addPurchaseForTest(String sku) {
        sTestPurchases.add(new Purchase(sku, true));
    }

    /**
     * For tests only: takes back every purchase that addPurchaseForTest() added.
     */
    public static synchronized void clearPurchasesForTest() {
        sTestPurchases.clear();
    }

    private static synchronized Inventory queryInventory() {
        return new Inventory(sTestPurchases);
    }

    /**
     * Sets up and then queries the inventory, as the real one does; the key is not checked.
     */
    public InAppBillingManager(Context context, String base64PublicKey, OnAppBillingListener listener) {
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInitFinished(true);
                }
                if (mListener != null) {
                    Inventory inventory = queryInventory();
                    Log.i(TAG, "inventory: " + inventory.getAllPurchases().size() + " purchases");
                    mListener.onQueryInventoryFinished(true, inventory);
                }
            }
        });
    }

    /**
     * The store's listing of the products; it lists none.
     */
    public List<SkuDetails> getSkuDetails(String packageName, String itemType, List<String> skuList) {
        return new ArrayList<>();
    }

    /**
     * No store screen is opened; the flow ends at once as the user's cancel ends it.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, final String sku, int requestCode) {
        Log.i(TAG, "purchase of " + sku + ": cancelled");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPurchaseFinished(false, null);
                }
            }
        });
    }

    /**
     * No store screen is ever opened, so no result belongs to it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}

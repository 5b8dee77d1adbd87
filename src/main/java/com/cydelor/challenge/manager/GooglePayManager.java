/*
 * Drives one purchase from the store to server credit. launchPurchase opens the store flow, and
 * the host activity must pass its results to onBuyActivityResult. The billing listener hands a
 * finished purchase to redeem, which posts the sku and token to the server and reports the outcome
 * through report. The inventory callback collects owned purchases of the two skus into mPurchases;
 * syncOrder retries them and a successful redeem removes them. After destroy, launchPurchase and
 * onBuyActivityResult do nothing.
 */
package com.cydelor.challenge.manager;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Buys the match screen's packs of ten super likes (MatchActivity.TYPE_SUPER_LIKE) or rewinds
 * (TYPE_CANCEL) through the store, then redeems the purchase with the server
 * (snsActApi/buySuperLike, buyCancel). The result goes to the listener: 200 redeemed, 303 the
 * server did not take the order (syncOrder tries the purchases of the store again).
 */
public class GooglePayManager {

    private static final String TAG = "GooglePayManager";

    public static final String SKU_SUPER_LIKE = "sc_super_like_10";
    public static final String SKU_CANCEL = "sc_rewind_10";

    private static final int REQUEST_CODE_PURCHASE = 10002;

    /**
     * type is MatchActivity.TYPE_SUPER_LIKE or TYPE_CANCEL; code is 200 when the server took the
     * order, and 303 on a refusal or a network failure.
     */
    public interface onBuyResultListener {
        void onBuyResult(int type, int code);
    }

    private final Activity mActivity;
    private InAppBillingManager mBillingManager;
    private onBuyResultListener mBuyResultListener;
    /**
     * Owned purchases not yet redeemed, rebuilt from scratch by every inventory query.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    public GooglePayManager(Activity activity) {
        mActivity = activity;
        // The store key is the host's (an encrypted asset); the purchases it signs are checked there.
        mBillingManager = new InAppBillingManager(activity, null, new InAppBillingManager.OnAppBillingListener() {
            @Override
            public void onPurchaseFinished(boolean success, Purchase purchase) {
                LogUtils.d(TAG, "purchase finished: " + success);
                if (success && purchase != null && purchase.hasPurchased()) {
                    redeem(purchase);
                }
            }

            @Override
            public void onInitFinished(boolean success) {
                LogUtils.d(TAG, "billing init: " + success);
            }

            @Override
            public void onQueryInventoryFinished(boolean success, Inventory inventory) {
                mPurchases.clear();
                if (success && inventory != null) {
                    for (Purchase purchase : inventory.getAllPurchases()) {
                        // Purchases of other skus are left out, since typeOf gives 0 for them and
                        // redeem would skip them anyway.
                        if (purchase.hasPurchased() && typeOf(purchase.getSku()) != 0) {
                            mPurchases.add(purchase);
                        }
                    }
                }
            }

            @Override
            public void onConsumeAsyncFinished(boolean success, Purchase purchase) {
            }
        });
    }

    public void setmBuyResultListener(onBuyResultListener listener) {
        mBuyResultListener = listener;
    }

    public void launchPurchase(int type) {
        // Any type other than TYPE_SUPER_LIKE buys the rewind pack.
        String sku = type == MatchActivity.TYPE_SUPER_LIKE ? SKU_SUPER_LIKE : SKU_CANCEL;
        if (mBillingManager != null) {
            mBillingManager.launchSubscriptionPurchaseFlow(mActivity, sku, REQUEST_CODE_PURCHASE);
        }
    }

    /**
     * True when the result belonged to the store.
     */
    public boolean onBuyActivityResult(int requestCode, int resultCode, Intent data) {
        return mBillingManager != null && mBillingManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Redeems the purchases that the store holds and the server has not taken yet.
     */
    public void syncOrder() {
        // Works on a copy, because a successful response removes its purchase from mPurchases.
        // Every purchase sent produces its own report.
        for (Purchase purchase : new ArrayList<>(mPurchases)) {
            redeem(purchase);
        }
    }

    public void destroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }
    }

    private void redeem(final Purchase purchase) {
        final int type = typeOf(purchase.getSku());
        UserInfo account = UserManager.getInstance().getMyAccount();
        // An unknown sku or no signed-in account ends here without any report to the listener.
        if (type == 0 || account == null) {
            return;
        }
        String packageName = mActivity.getPackageName();
        // Both endpoints take the same arguments; only the call and the path given to
        // UserManager.sign differ by type.
        Call<UserBaseModel<Boolean>> call = type == MatchActivity.TYPE_SUPER_LIKE
                ? ChallengeRetrofitManager.getInstance().buySuperLike(packageName, purchase.getSku(),
                purchase.getToken(), account.uid, UserManager.sign("/snsActApi/buySuperLike"))
                : ChallengeRetrofitManager.getInstance().buyCancel(packageName, purchase.getSku(),
                purchase.getToken(), account.uid, UserManager.sign("/snsActApi/buyCancel"));
        call.enqueue(new Callback<UserBaseModel<Boolean>>() {
            @Override
            public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                LogUtils.logNetData(response);
                // Only a 200 code with data true counts as redeemed. A null body, another code or
                // false all report 303 and keep the purchase for syncOrder.
                boolean redeemed = response.body() != null && response.body().code == 200
                        && Boolean.TRUE.equals(response.body().data);
                if (redeemed) {
                    mPurchases.remove(purchase);
                }
                report(type, redeemed ? 200 : 303);
            }

            @Override
            public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
                report(type, 303);
            }
        });
    }

    private void report(int type, int code) {
        if (mBuyResultListener != null) {
            mBuyResultListener.onBuyResult(type, code);
        }
    }

    /**
     * 0 marks a sku that is neither pack.
     */
    private static int typeOf(String sku) {
        if (SKU_SUPER_LIKE.equals(sku)) {
            return MatchActivity.TYPE_SUPER_LIKE;
        }
        if (SKU_CANCEL.equals(sku)) {
            return MatchActivity.TYPE_CANCEL;
        }
        return 0;
    }
}

/*
 * Runs the subscription page. The three plan cards start with placeholder prices and the half-year
 * plan selected. Once the billing manager reports a successful start, a background thread fetches
 * the store's plan details and the UI thread fills in prices and savings. The buy button starts
 * the store's purchase flow for the selected product, onActivityResult passes the store's answer
 * back to the manager, and a successful purchase goes through onSubscribed. Inventory answers
 * update the "subscribed" line through SubscribeManager.
 */
package com.melnetor.selfie.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;
import com.melnetor.onevent.OnEvent_2_62;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;

import java.util.Arrays;
import java.util.List;

/**
 * The subscription page: the monthly, half-year and yearly plans with the store's prices, and a
 * button that buys the chosen one through the store. A bought plan makes the user a subscriber
 * (no ads) and closes the page. Extra "from" names the page that opened it.
 */
public class SubscribeActivity extends Activity implements View.OnClickListener {
    /**
     * Passed to the purchase flow; the manager uses it to recognise its own result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_PURCHASE = 10001;

    /**
     * The subscription products the store is asked about.
     */
    public static List<String> skuList = Arrays.asList("vip_month", "vip_month_6_new", "vip_month_12");

    private InAppBillingManager mInAppBillingManager;
    private PurchaseItemView mMonthly;
    private PurchaseItemView mHalfYear;
    private PurchaseItemView mAnnual;
    private PurchaseItemView mSelectedItem;
    private TextView mTvState;
    /**
     * Starts on the half-year product, matching the card that onCreate selects.
     */
    private String mSelectSku = "vip_month_6_new";
    /**
     * Set only by the manager's init callback; the buy button refuses to start while it is false.
     */
    private boolean mIsInitSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        mMonthly = (PurchaseItemView) findViewById(R.id.pur_item_view_monthly);
        mHalfYear = (PurchaseItemView) findViewById(R.id.pur_item_view_halfyear);
        mAnnual = (PurchaseItemView) findViewById(R.id.pur_item_view_annual);
        mTvState = (TextView) findViewById(R.id.tv_subscribe_state);
        // The "..." placeholders stay until showPrices replaces them with a store price.
        mMonthly.setPurchaseData("1", R.string.subscribe_monthly, "...", "");
        mHalfYear.setPurchaseData("6", R.string.subscribe_quarterly, "...", "");
        mAnnual.setPurchaseData("12", R.string.subscribe_quarterly, "...", "");
        mMonthly.setOnClickListener(this);
        mHalfYear.setOnClickListener(this);
        mAnnual.setOnClickListener(this);
        findViewById(R.id.tv_purchase).setOnClickListener(this);
        findViewById(R.id.pur_iv_close).setOnClickListener(this);
        select(mHalfYear, "6", "vip_month_6_new");
        // Shows the stored subscription state at once; it is refreshed when the store's inventory
        // answer arrives.
        showState(SubscribeManager.getInstance().getSubscribedSku(this));

        String from = getIntent().getStringExtra("from");
        // Missing or empty "from" is logged as "unknown".
        OnEvent_2_62.onEventWithArgs(getApplicationContext(), "subscribe_page_show", "from",
                TextUtils.isEmpty(from) ? "unknown" : from);

        // Built with the application context, so the manager doesn't hold this screen.
        mInAppBillingManager = new InAppBillingManager(getApplicationContext(),
                SubscribeManager.getInstance().getBase64EncodedPublicKey(this),
                new InAppBillingManager.OnAppBillingListener() {
                    @Override
                    public void onInitFinished(boolean success) {
                        mIsInitSuccess = success;
                        if (success) {
                            // Prices are fetched only after a successful start; after a failed one
                            // the placeholders stay and buying is refused.
                            loadPrices();
                        }
                    }

                    @Override
                    public void onQueryInventoryFinished(boolean success, Inventory inventory) {
                        if (success) {
                            // The stored state is synced before showState reads it back.
                            SubscribeManager.getInstance().sync(inventory);
                            showState(SubscribeManager.getInstance().getSubscribedSku(SubscribeActivity.this));
                        }
                    }

                    @Override
                    public void onPurchaseFinished(boolean success, Purchase purchase) {
                        // A success with no purchase, or an item that is not purchased, leaves the
                        // page open.
                        if (success && purchase != null && purchase.hasPurchased()) {
                            onSubscribed(purchase);
                        }
                    }

                    @Override
                    public void onConsumeAsyncFinished(boolean success, Purchase purchase) {
                    }
                });
    }

    private void loadPrices() {
        // The price query runs off the main thread, and its result is posted back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once into a local, because onDestroy may set the field to null while this
                // thread runs.
                InAppBillingManager manager = mInAppBillingManager;
                if (manager == null) {
                    return;
                }
                final List<SkuDetails> details = manager.getSkuDetails(getPackageName(), "subs", skuList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPrices(details);
                    }
                });
            }
        }, "SubscribePrices").start();
    }

    private void showPrices(List<SkuDetails> details) {
        // The thread may finish after the page has closed; then, or when there are no details,
        // nothing is touched.
        if (details == null || isFinishing()) {
            return;
        }
        Resources res = getResources();
        for (SkuDetails detail : details) {
            PurchaseItemView item = itemOf(detail.getSku());
            if (item == null) {
                continue;
            }
            // An empty price from the store keeps whatever the card already shows.
            if (!TextUtils.isEmpty(detail.getPrice())) {
                item.setPrice(detail.getPrice());
            }
            // Only the half-year and yearly cards get a saving label: the store's description is
            // formatted into subscribe_btn_off and upper-cased.
            if (item != mMonthly && !TextUtils.isEmpty(detail.getDescription())) {
                item.setSAVE(String.format(res.getString(R.string.subscribe_btn_off), detail.getDescription()).toUpperCase());
            }
        }
    }

    /**
     * A product the page doesn't know returns null, and showPrices skips it.
     */
    private PurchaseItemView itemOf(String sku) {
        if ("vip_month".equals(sku)) {
            return mMonthly;
        } else if ("vip_month_6_new".equals(sku)) {
            return mHalfYear;
        } else if ("vip_month_12".equals(sku)) {
            return mAnnual;
        }
        return null;
    }

    private void showState(String subscribedSku) {
        // GONE rather than INVISIBLE, so the line takes no space when there is no subscription.
        mTvState.setVisibility(TextUtils.isEmpty(subscribedSku) ? View.GONE : View.VISIBLE);
    }

    private void select(PurchaseItemView item, String months, String sku) {
        // The previous card is deselected first, so only one card is ever selected.
        if (mSelectedItem != null) {
            mSelectedItem.setPurchaseSelected(false);
        }
        mSelectedItem = item;
        mSelectedItem.setPurchaseSelected(true);
        // Calling this right after selecting shows the mark on the new card, since the month
        // values match.
        mSelectedItem.setmTvMostPopular(months);
        mSelectSku = sku;
    }

    private void onSubscribed(Purchase purchase) {
        // The purchase is recorded and the ad flag set before the broadcast, so receivers that
        // read the state see the new values; the result is set before finish so the opener gets
        // RESULT_OK.
        SubscribeManager.getInstance().putPurChase(this, purchase);
        AppConfig.getInstance().setVipAds(true);
        sendBroadcast(new Intent(AppConfig.PAY_AD_INTENTACTION));
        Toast.makeText(this, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pur_item_view_monthly) {
            select(mMonthly, "1", "vip_month");
        } else if (id == R.id.pur_item_view_halfyear) {
            select(mHalfYear, "6", "vip_month_6_new");
        } else if (id == R.id.pur_item_view_annual) {
            select(mAnnual, "12", "vip_month_12");
        } else if (id == R.id.tv_purchase) {
            // The tap is logged even when the purchase can't start.
            OnEvent_2_62.onEventWithArgs(getApplicationContext(), "subscribe_page_buybtn_click", "sku", mSelectSku);
            // Until the billing manager has started, or after the page is torn down, a tap only
            // shows a network error toast.
            if (!mIsInitSuccess || mInAppBillingManager == null) {
                Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
                return;
            }
            mInAppBillingManager.launchSubscriptionPurchaseFlow(this, mSelectSku, REQUEST_CODE_PURCHASE);
        } else if (id == R.id.pur_iv_close) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager handles its own request first; any result it doesn't claim goes to the
        // default handling.
        if (mInAppBillingManager == null || !mInAppBillingManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (mInAppBillingManager != null) {
            // Nulling the field afterwards makes the price thread and the click checks see that
            // the manager is gone.
            mInAppBillingManager.destroy();
            mInAppBillingManager = null;
        }
        super.onDestroy();
    }
}

/*
 * Shows a subscription dialog that unlocks a resource either by buying one of three subscription
 * SKUs or by watching a rewarded video ad, and reports the result to an OnBoolResultListener when
 * the dialog closes. showPurchaseUnlockDialog builds the dialog, attaches a headless billing
 * lifecycle fragment and starts billing. Billing callbacks then fill in prices, restore existing
 * subscriptions and record new ones. The mUnlocked flag is the shared state: both the ad reward
 * path and onSubSuccess set it, and the dismiss listener passes it on. The video ad item is
 * static, so all instances share it; it is destroyed on dismiss, on each new ad request and when
 * the host fragment is destroyed.
 */
package com.melnetor.selfie.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.VideoAdItem;
import com.melnetor.base.InAppBillingLifeCycleFragment;
import com.melnetor.base.LifeCycleFragment;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.onevent.OnEvent_2_62;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.selfie.subscribe.PurchaseItemView;
import com.melnetor.selfie.subscribe.SubscribeActivity;
import com.melnetor.selfie.subscribe.SubscribeManager;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.cydelor.share.utils.ToastUtil;
import com.melnetor.util.Util;
import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.share.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourcePurchaseUtil{
    public static final int DEFAULT_REQUEST_CODE = 1120;

    /**
     * Set from onInitFinished; order refuses to launch a purchase until billing has reported a
     * successful init.
     */
    private boolean isInitSuccess;
    private Dialog mPurchaseDialog = null;
    private Dialog mLoadingDialog = null;
    /**
     * Becomes true once a valid ad reward or a subscription is recorded, and is the value handed
     * to the listener when the dialog is dismissed.
     */
    private boolean mUnlocked = false;
    private InAppBillingManager mInAppBillingManager;
    private Activity mActivity = null;

    /**
     * Package-visible and kept between calls; when non-empty, analytics events are sent once per
     * resource with the "recommend_m" source instead of a single "recommend_f" event.
     */
    List<ResourceInfo> mRecommendResources = null;

    private PurchaseItemView mLastSelectItem;
    private PurchaseItemView mMonthly;
    private PurchaseItemView mHalfYear;
    private PurchaseItemView mAnnual;

    /**
     * Last successfully queried inventory, used by the buy button to skip launching a purchase for
     * a SKU the user already owns.
     */
    private Inventory mInventory;
    /**
     * Starts on the six-month SKU to match initControl, which preselects mHalfYear; the click
     * handler keeps this field and mLastSelectItem in step.
     */
    private String mSelectSku = "vip_month_6_new";

    /**
     * Static, so an ad loaded by one instance is visible to every other instance until destoryAd
     * clears it.
     */
    private static VideoAdItem mVideoAdItem = null;

    /**
     * Stores the recommended resources for the analytics events and then opens the dialog through
     * the main overload.
     */
    public void showPurchaseUnlockDialog(List<ResourceInfo> recommendResources, boolean isBgImage, final Activity activity, final OnBoolResultListener listener){
        mRecommendResources = recommendResources;
        showPurchaseUnlockDialog(false, isBgImage, activity, listener);
    }

    /**
     * The analytics event names and tags depend only on mRecommendResources, so callers that use
     * this overload directly get whatever list a previous call left behind.
     */
    public void showPurchaseUnlockDialog(boolean recommendResource, boolean isBgImage, final Activity activity, final OnBoolResultListener listener) {
        mActivity = activity;
        final Map<String, String> map = new HashMap<>();
        if (mRecommendResources != null && mRecommendResources.size() > 0){
            for (ResourceInfo info : mRecommendResources){
                // The map is reused for every resource, so it is cleared first to keep one
                // resource's category key from leaking into the next event.
                map.clear();
                String cateString = OnEvent_2_61.getCategoryString(info.getCategory());
                map.put("from","recommend_m");
                map.put("category", cateString);
                map.put(cateString, info.getResourceName());
                OnEvent_2_62.onEventWithArgs(activity.getApplicationContext(), "subscribe_page_show", map);
            }
        } else {
            map.put("from","recommend_f");
            OnEvent_2_62.onEventWithArgs(activity.getApplicationContext(), "subscribe_page_show", map);
        }

        // The fragment tag comes from AppConfig, so repeated calls on the same activity find and
        // reuse the same billing fragment instead of adding another one.
        String spkey = AppConfig.getResourcePurchaseLockSpkey();
        InAppBillingLifeCycleFragment lifecycleFragment = null;
        FragmentManager fm = activity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(spkey);
        if (fragment != null) {
            if (fragment instanceof InAppBillingLifeCycleFragment){
                lifecycleFragment = (InAppBillingLifeCycleFragment)fragment;
            }
        }
        else {
            // Added with no view as a headless fragment, so billing and the ad can follow the
            // activity lifecycle.
            lifecycleFragment = new InAppBillingLifeCycleFragment();
            fm.beginTransaction().add(lifecycleFragment, spkey).commit();
        }

        mPurchaseDialog = new Dialog(activity, R.style.Theme_dialog);
        mPurchaseDialog.setContentView(R.layout.dialog_app_payresource);
        mPurchaseDialog.setCanceledOnTouchOutside(false);

        // Must run after setContentView, because it looks up the item views and buttons inside the
        // dialog layout.
        initControl();

        View watchvideoBtnView = mPurchaseDialog.findViewById(R.id.tv_watchvideo);
        // Background-image resources cannot be unlocked by video, so the watch-video button is
        // hidden for them.
        if (isBgImage){
            watchvideoBtnView.setVisibility(View.GONE);
        }
        watchvideoBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isNetworkAvailable(activity)){
                    showLoading(activity);

                    // Any earlier ad is destroyed and replaced, so only one VideoAdItem is ever
                    // loading or showing.
                    destoryAd();
                    if (mVideoAdItem == null){
                        mVideoAdItem = new VideoAdItem(314);
                    }
                    mVideoAdItem.loadAd(activity, new VideoAdItem.AdsListener() {
                        @Override
                        public void onShowed() {
                            hideLoading();
                            if (CommonUtil.DEBUG) {
                                Log.e("ResPurchase", "show");
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            if (CommonUtil.DEBUG) {
                                Log.e("ResPurchase", "onAdClicked");
                            }
                        }

                        @Override
                        public void onRewarded(boolean complete) {
                            if (CommonUtil.DEBUG) {
                                Log.e("ResPurchase", "onRewarded " + complete);
                            }
                            if (mVideoAdItem != null) {
                                // The unlock counts only while the purchase dialog is still on
                                // screen and the ad reports a valid reward; otherwise the user is
                                // told to watch the full video.
                                if (mPurchaseDialog != null && mPurchaseDialog.isShowing() && mVideoAdItem.isRewardValide()) {
                                    mUnlocked = true;
                                } else {
                                    ToastUtil.showShortToast(activity, R.string.str_unlockafterwatchfullvideo);
                                }
                            }
                        }

                        @Override
                        public void onVideoAdClosed() {
                            if (CommonUtil.DEBUG) {
                                Log.e("ResPurchase", "onVideoAdClosed ");
                            }
                            if (mVideoAdItem != null) {
                                // Dismissing here fires the dismiss listener, which reports
                                // mUnlocked to the caller, so mUnlocked is set before the dismiss.
                                if (mVideoAdItem.isRewardValide()){
                                    if (mPurchaseDialog != null && mPurchaseDialog.isShowing()){
                                        mUnlocked = true;
                                        mPurchaseDialog.dismiss();
                                    }
                                } else {
                                    ToastUtil.showShortToast(activity, R.string.str_unlockafterwatchfullvideo);
                                }
                            }
                        }

                        @Override
                        public void onVideoAdLoadFailed() {
                            // The loading dialog shown on the tap is closed on both the shown and
                            // the failed paths, so a failed load cannot leave it spinning.
                            hideLoading();
                            if (CommonUtil.DEBUG) {
                                Log.e("ResPurchase", "onVideoAdLoadFailed ");
                            }
                            ToastUtil.showShortToast(activity, R.string.sns_msg_network_unavailable);
                        }
                    });

                }else{
                    ToastUtil.showShortToast(activity, R.string.common_network_error);
                }
            }
        });

        mPurchaseDialog.show();

        final InAppBillingLifeCycleFragment finalLifecycleFragment = lifecycleFragment;
        // initBilling returns the manager used later by syncProductInfo and order; the callbacks
        // below drive price display, subscription restore and purchase results.
        mInAppBillingManager = lifecycleFragment.initBilling(activity, new InAppBillingManager.OnAppBillingListener() {
            @Override
            public void onQueryInventoryFinished(boolean isSuccess, Inventory inventory) {
                Log.e("ResPurchase", "onQueryInventoryFinished---1 success  = " + isSuccess);
                if (isSuccess) {
                    // Restores any existing subscription, then keeps the inventory for the buy
                    // button's already-owned check.
                    sync(inventory);
                    mInventory = inventory;
                }
            }

            /***
             * 订阅信息同步
             * @param inventory
             */
            public void sync(Inventory inventory){
                LogUtils.d("SubscribeManager", "start sync");
                // Scans every purchase in the inventory for one of the listed SKUs; when several
                // match, the last purchased one wins, and only that one is passed to onSubSuccess.
                Purchase p = null;
                if(inventory != null) {
                    for (Purchase purchase : inventory.getAllPurchases()) {
                        if (purchase != null && (purchase.getSku().equals("1000d") || purchase.getSku().equals("vip_month")
                                || purchase.getSku().equals("vip_month_6_new") || purchase.getSku().equals("vip_month_12")
                                || purchase.getSku().equals("remove_ads_1_month") || purchase.getSku().equals("vip_month_3")
                                || purchase.getSku().equals("remove_ads_3_months") || purchase.getSku().equals("remove_ads_year"))) {
                            if (purchase != null && purchase.hasPurchased()) {
                                if (CommonUtil.DEBUG && purchase != null) {
                                    Log.d("SubscribeManager", "HasPurchased : " + purchase.getSku());
                                }
                                p = purchase;
                            }
                        }
                    }
                    LogUtils.d("SubscribeManager", "p not null");
                    if (p != null && p.hasPurchased()) {//有订阅
                        onSubSuccess(p);
                    }
                }
            }

            @Override
            public void onPurchaseFinished(boolean isSuccess, Purchase purchase) {
                Map<String, String> map = new HashMap<String, String>();
                // Sent to analytics as "recover" when a completed purchase came back and "buy"
                // otherwise, including on failure.
                String str_buy_recover = "buy";// 表示用户是进行购买页订阅的还是recover购买的
                if (isSuccess){
                    if (purchase != null && purchase.hasPurchased()){//支付成功
                        onSubSuccess(purchase);
                        str_buy_recover = "recover";
                    }
                }
                OnEvent_2_61.onEventWithArgs(mActivity, "setting_ad_buy_click", "buy_or_recover", str_buy_recover);
            }

            @Override
            public void onConsumeAsyncFinished(boolean isSuccess, Purchase purchase) {
            }

            @Override
            public void onInitFinished(boolean isSuccess) {
                // Forwards the init result to the fragment before this class acts on it.
                if (finalLifecycleFragment != null) {
                    finalLifecycleFragment.onInitFinished(isSuccess);
                }
                isInitSuccess = isSuccess;
                if(isSuccess){
                    Log.e("ResPurchase", "onInitFinished isSuccess = " + isSuccess);
                    // SKU prices are only requested after a successful init, so the item views
                    // keep their "..." placeholders if init fails.
                    syncProductInfo();
                }
            }
        });
        // Lets the shared video ad pause, resume and be destroyed together with the host activity.
        lifecycleFragment.addLifecycleListener(mLifecycleListener);

        mPurchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("ResPurchase", "dismiss mUnlocked = " + mUnlocked);
                test();
                // Tearing down the ad and dropping the manager reference here means a later tap or
                // purchase on this instance finds no ad and no billing manager.
                destoryAd();
                if (mInAppBillingManager != null) {
                    mInAppBillingManager = null;
                }

                if (listener != null) {
                    listener.onResultAttached(mUnlocked);
                }
            }
        });

    }

    private void test(){
    }

    /**
     * Common success path for restored and new subscriptions: records the purchase, turns on VIP
     * ad removal, broadcasts the payment-success action, marks the resource unlocked and closes
     * the dialog so the listener gets true.
     */
    private void onSubSuccess(Purchase p){
        //支付成功
        Log.e("ResPurchase", "******onSubSuccess********");
        SubscribeManager.getInstance().putPurChase(mActivity, p);
        AppConfig.getInstance().setVipAds(true);
        mActivity.sendBroadcast(new Intent("com.melnetor.selfie.pay.for.ad.success"));
        mUnlocked = true;
        Log.e("ResPurchase", "onPurchaseFinished  mUnlocked  = " + mUnlocked);
        if (mPurchaseDialog != null && mPurchaseDialog.isShowing()){
            mPurchaseDialog.dismiss();
        }
    }

    /**
     * The SKU lookup runs in a task posted through UIUtils.postToSub, and the result is applied to
     * the item views only in a second task posted through UIUtils.postToMain; a null result leaves
     * the placeholders unchanged.
     */
    private void syncProductInfo() {
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                if(mInAppBillingManager != null) {
                    final List<SkuDetails> skuDetail = mInAppBillingManager.getSkuDetails(mActivity.getPackageName(), "subs", SubscribeActivity.skuList);
                    if (skuDetail != null) {
                        UIUtils.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                showProductDetail(skuDetail);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The monthly SKU shows its price as-is with an empty save label. The 6- and 12-month SKUs
     * show a per-month price, with the description filled into the subscribe_btn_off text and
     * uppercased as the save label.
     */
    private void showProductDetail(List<SkuDetails> skuDetailList){
        Resources res = mActivity.getResources();
        for (SkuDetails skuDetail : skuDetailList){
            if ("vip_month".equals(skuDetail.getSku())){
                if (!TextUtils.isEmpty(skuDetail.getPrice())) {
                    mMonthly.setPrice(skuDetail.getPrice() +"/"+ res.getString(R.string.subscribe_mo));
                    mMonthly.setSAVE("");
                }
            } else if ("vip_month_6_new".equals(skuDetail.getSku())){
                if (!TextUtils.isEmpty(skuDetail.getPrice())) {
                    // The price is split at index j into a currency prefix and a number. For
                    // example "$11.99" gives prefix "$" and 11.99, and 11.99 / 6 ≈ 1.998 is
                    // formatted by "##0.00" as "2.00", so the label reads "$2.00/" plus the month
                    // suffix.
                    int j = getNumericIndex(skuDetail.getPrice());
                    float f1 = getPrice(skuDetail.getPrice().substring(j), 6);
                    // getPrice returns -1 when the number cannot be parsed, and in that case the
                    // full price is shown unchanged.
                    if (f1 != -1){
                        DecimalFormat df1 = new DecimalFormat("##0.00");
                        String dp1 = df1.format(f1);
                        mHalfYear.setPrice(skuDetail.getPrice().substring(0, j) + dp1 + "/"+ res.getString(R.string.subscribe_mo));
                    } else {
                        mHalfYear.setPrice(skuDetail.getPrice() +"/"+ res.getString(R.string.subscribe_mo));
                    }
                }

                if (!TextUtils.isEmpty(skuDetail.getDescription())) {
                    String saveStr = String.format(res.getString(R.string.subscribe_btn_off), "" + skuDetail.getDescription());
                    mHalfYear.setSAVE(saveStr.toUpperCase());
                }
            } else if ("vip_month_12".equals(skuDetail.getSku())){
                if (!TextUtils.isEmpty(skuDetail.getPrice())) {
                    int j = getNumericIndex(skuDetail.getPrice());
                    // Same split as the six-month case but divided by 12. For example "$23.99"
                    // gives 23.99 / 12 ≈ 1.999, shown as "$2.00".
                    float f1 = getPrice(skuDetail.getPrice().substring(j), 12);
                    if (f1 != -1){
                        DecimalFormat df1 = new DecimalFormat("##0.00");
                        String dp1 = df1.format(f1);
                        mAnnual.setPrice(skuDetail.getPrice().substring(0, j) + dp1 + "/"+ res.getString(R.string.subscribe_mo));
                    } else {
                        mAnnual.setPrice(skuDetail.getPrice() +"/"+ res.getString(R.string.subscribe_mo));
                    }
                }

                if (!TextUtils.isEmpty(skuDetail.getDescription())) {
                    String saveStr = String.format(res.getString(R.string.subscribe_btn_off), "" + skuDetail.getDescription());
                    mAnnual.setSAVE(saveStr.toUpperCase());
                }
            }
        }
    }

    /**
     * Parses price with the default locale's number format and divides it by num months. It
     * returns -1 on a ParseException, which callers treat as "cannot compute".
     */
    private float getPrice(String price, int num) {
        float p1 = -1;
        NumberFormat nf1 = NumberFormat.getNumberInstance();
        try {
            Float currentPrice1 = Float.valueOf(nf1.parse(price).floatValue());
            p1 = currentPrice1 / num;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return p1;
    }

    public int getNumericIndex(String content) {
        String pricNum = "0123456789";

        for (int i = 0; i < pricNum.length(); i++) {
            if (pricNum.indexOf(content.charAt(i)) != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Binds the purchase buttons and the three item views to mListener, preselects the six-month
     * item and records it as mLastSelectItem to match the initial mSelectSku.
     */
    private void initControl() {
        if (mPurchaseDialog != null) {
            mPurchaseBtn = mPurchaseDialog.findViewById(R.id.tv_purchase);
            mPurchaseBtn.setOnClickListener(mListener);

            mMonthly = mPurchaseDialog.findViewById(R.id.pur_item_view_monthly);
            mHalfYear = mPurchaseDialog.findViewById(R.id.pur_item_view_halfyear);
            mAnnual = mPurchaseDialog.findViewById(R.id.pur_item_view_annual);

            mMonthly.setPurchaseData("1", R.string.subscribe_monthly, "...", "");
            mMonthly.setOnClickListener(mListener);
            mHalfYear.setPurchaseData("6", R.string.subscribe_quarterly, "...", "");
            mHalfYear.setOnClickListener(mListener);
            mHalfYear.setPurchaseSelected(true);
            mHalfYear.setmTvMostPopular("6");
            mLastSelectItem  = mHalfYear;
            mAnnual.setPurchaseData("12", R.string.subscribe_quarterly, "...", "");
            mAnnual.setOnClickListener(mListener);

            mPurchaseDialog.findViewById(R.id.pur_iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog; the dismiss listener then reports
                    // whatever mUnlocked holds, which is false unless a reward or purchase set it.
                    if (mPurchaseDialog != null && mPurchaseDialog.isShowing()){
                        mPurchaseDialog.dismiss();
                    }
                }
            });

            // consume clicks on the content area
            mPurchaseDialog.findViewById(R.id.sub_context_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // On screens 480 px wide or less, the content area fills the screen width minus 19dp
            // on each side and takes its content's height.
            if (AppConfig.getInstance().screenWidth <= 480){
                RelativeLayout subContextRL = mPurchaseDialog.findViewById(R.id.sub_context_rl);
                subContextRL.getLayoutParams().width = AppConfig.getInstance().screenWidth - DensityUtil.dip2px(mActivity, 19.0F) * 2;
                subContextRL.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * Item taps change the selected SKU. The buy tap checks the network, logs analytics, skips
     * SKUs the inventory already shows as purchased and otherwise calls order with mSelectSku.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.pur_item_view_monthly:
                    setSelectItemView(mMonthly, "1");
                    mSelectSku = "vip_month";
                    break;
                case R.id.pur_item_view_halfyear:
                    setSelectItemView(mHalfYear, "6");
                    mSelectSku = "vip_month_6_new";
                    break;
                case R.id.pur_item_view_annual:
                    setSelectItemView(mAnnual, "12");
                    mSelectSku = "vip_month_12";
                    break;
                case R.id.tv_purchase:
                    if (!Util.isNetworkAvailable(mActivity)) {
                        ToastUtil.showShortToast(mActivity, R.string.common_network_error);
                        break;
                    }
                    // Maps the selected SKU to the analytics type label; values not listed keep
                    // the "halfyear" default.
                    String type = "halfyear";
                    switch (mSelectSku){
                        case "vip_month":
                            type = "monty";
                            break;
                        case "vip_month_6_new":
                            type = "halfyear";
                            break;
                        case "vip_month_12":
                            type = "year";
                            break;
                    }
                    Map<String, String> map = new HashMap<>();
                    // Like the page-show event, one buy-click event is sent per recommended
                    // resource, with the map cleared each time.
                    if (mRecommendResources != null && mRecommendResources.size() > 0){
                        for (ResourceInfo info : mRecommendResources){
                            map.clear();
                            String cateString = OnEvent_2_61.getCategoryString(info.getCategory());
                            map.put("from", "recommend_m");
                            map.put("category", cateString);
                            map.put("type", type);
                            map.put(cateString, info.getResourceName());
                            OnEventKeys.onEventWithArgs(mActivity.getApplicationContext(), "subscribe_page_buybtn_click", map);
                        }
                    } else {
                        map.put("from", "recommend_f");
                        OnEventKeys.onEventWithArgs(mActivity.getApplicationContext(), "subscribe_page_buybtn_click", map);
                    }

                    // With no inventory yet, the purchase is attempted without the owned check.
                    if (mInventory != null) {
                        Purchase perchase = mInventory.getPurchase(mSelectSku);
                        //判断该产品是否购买
                        if (perchase != null && perchase.hasPurchased()) {
                            break;
                        }
                    }
                    order(mSelectSku);
                    break;
            }
        }
    };

    /**
     * Clears the highlight on the previous item before highlighting the new one, so exactly one
     * item is shown as selected.
     */
    private void setSelectItemView(PurchaseItemView view, String tip){
        if (mLastSelectItem != null){
            mLastSelectItem.setPurchaseSelected(false);
        }
        mLastSelectItem = view;
        mLastSelectItem.setPurchaseSelected(true);
        mLastSelectItem.setmTvMostPopular(tip);
    }

    private TextView mPurchaseBtn;

    /**
     * Does nothing when offline, shows a network error when billing init has not succeeded, and
     * otherwise starts the subscription flow with request code 10001.
     */
    public void order(String skuId) {
        if (CommonUtil.isNetworkAvailable(mActivity)) {
            if (!isInitSuccess){
                ToastUtils.showShortToast(mActivity, R.string.common_network_error);
            }
            else {
                if(mInAppBillingManager != null) {
                    mInAppBillingManager.launchSubscriptionPurchaseFlow(mActivity, skuId, 10001);
                }
            }
        }
    }

    /**
     * Nulls the static field after destroy, so the next watch-video tap builds a fresh
     * VideoAdItem.
     */
    private void destoryAd(){
        if (mVideoAdItem != null){
            mVideoAdItem.destroy();
            mVideoAdItem = null;
        }
    }

    private void showLoading(Context context) {
        // A new loading dialog is created only when none is showing, so repeated taps do not stack
        // dialogs.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()){
            mLoadingDialog = NoticeDialog.showLoadingDlg(context);
        }
    }

    private void hideLoading() {
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Registered on the billing lifecycle fragment so the shared video ad follows the host:
     * resumed and paused with it and destroyed when the fragment is destroyed.
     */
    private LifeCycleFragment.LifecycleListener mLifecycleListener = new LifeCycleFragment.LifecycleListener() {
        @Override
        public void onCreate() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {
            if (mVideoAdItem != null){
                mVideoAdItem.resume();
            }
        }

        @Override
        public void onPause() {
            if (mVideoAdItem != null){
                mVideoAdItem.pause();
            }
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {
            destoryAd();
        }
    };
}

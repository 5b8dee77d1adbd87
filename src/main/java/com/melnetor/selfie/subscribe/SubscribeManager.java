/*
 * Keeps the user's subscription in private shared preferences: putPurChase records a purchase that
 * just went through, sync replaces the record with whatever the store's inventory holds, and
 * getSubscribedSku reads it back. Every public method except sync first stores the application
 * context from its argument. sync needs that context, so it does nothing until one of the other
 * methods has been called. getBase64EncodedPublicKey decrypts the store key from a bundled asset.
 */
package com.melnetor.selfie.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.challenge.utils.CipherUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The user's subscription as the store last reported it: the product subscribed to (none when
 * the store reports no live subscription) and the time of the last check with the store.
 */
public class SubscribeManager {
    private static final String SP_NAME = "subscribe_info";
    private static final String KEY_SYNC_TIME = "sync_time";
    private static final String KEY_SKU = "subscribed_sku";
    private static final String KEY_ASSET = "a";
    private static final String ASSET_PASSWORD = "ASSET_PASSWORD_PLACEHOLDER";

    /**
     * The products that make the user a subscriber (no ads, locked resources open).
     */
    public static final List<String> VIP_SKUS = Arrays.asList("1000d", "vip_month", "vip_month_6_new",
            "vip_month_12", "vip_month_3", "remove_ads_1_month", "remove_ads_3_months", "remove_ads_year");

    /**
     * Created eagerly; its context is filled in lazily by remember on the first call that passes
     * one.
     */
    private static final SubscribeManager sInstance = new SubscribeManager();

    private Context mContext;

    public static SubscribeManager getInstance() {
        return sInstance;
    }

    /**
     * The store's public key, kept encrypted in the app's asset; null when it cannot be read.
     */
    public String getBase64EncodedPublicKey(Context context) {
        remember(context);
        // try-with-resources closes the asset stream; a failure to open, decrypt or decode as
        // UTF-8 falls into the catch and gives null.
        try (InputStream in = context.getAssets().open(KEY_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new CipherUtil().decrypt(in, out, ASSET_PASSWORD);
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public void saveSyncTime(Context context) {
        remember(context);
        prefs().edit().putLong(KEY_SYNC_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Takes the subscription from the store's inventory; without one, the user is no subscriber.
     */
    public void sync(Inventory inventory) {
        // Without a remembered context the preferences cannot be reached, so a sync before any
        // other call is dropped. A null inventory leaves the stored sku as it was rather than
        // clearing it.
        if (mContext == null || inventory == null) {
            return;
        }
        String sku = null;
        // When several VIP purchases are present, the last one in iteration order wins; purchases
        // of products outside VIP_SKUS are ignored.
        for (Purchase purchase : inventory.getAllPurchases()) {
            if (purchase != null && purchase.hasPurchased() && VIP_SKUS.contains(purchase.getSku())) {
                sku = purchase.getSku();
            }
        }
        // No live VIP purchase removes the key, so getSubscribedSku then returns null.
        if (sku == null) {
            prefs().edit().remove(KEY_SKU).apply();
        } else {
            prefs().edit().putString(KEY_SKU, sku).apply();
        }
    }

    /**
     * Keeps a purchase that just went through.
     */
    public void putPurChase(Activity activity, Purchase purchase) {
        remember(activity);
        // Any purchased product is stored here without consulting VIP_SKUS; the next sync replaces
        // or removes it.
        if (purchase != null && purchase.hasPurchased()) {
            prefs().edit().putString(KEY_SKU, purchase.getSku()).apply();
        }
    }

    /**
     * The product the user is subscribed to, or null.
     */
    public String getSubscribedSku(Context context) {
        remember(context);
        return prefs().getString(KEY_SKU, null);
    }

    private void remember(Context context) {
        // Only the first context is kept, and only its application context, so an Activity passed
        // in is not held.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}

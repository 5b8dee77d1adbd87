/*
 * Decides, when the object is created, whether to open the subscription page, and records the
 * decision in mIsShowed.
 */
package com.melnetor.selfie.setting;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.subscribe.SubscribeActivity;

/**
 * The subscription offer the home screen makes once (on the 8th launch of a version): the
 * subscription page opens for a user who is no subscriber. mIsShowed tells whether it did.
 */
public class BillingPresenter {
    public boolean mIsShowed = false;

    public BillingPresenter(Activity activity) {
        // A user for whom isVipAds is true gets no page and mIsShowed stays false. The "homepage"
        // extra is what SubscribeActivity reports as the page that opened it.
        if (!AppConfig.getInstance().isVipAds()) {
            activity.startActivity(new Intent(activity, SubscribeActivity.class).putExtra("from", "homepage"));
            mIsShowed = true;
        }
    }
}

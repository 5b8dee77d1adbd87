/*
 * Robolectric tests of ResourcePurchaseUtil's unlock dialog for a single resource (id 7). Every
 * boolean the dialog reports to mListener is appended to mResults. setUp builds a fresh activity
 * and resets FreshConfig before each test. tearDown clears purchases added through
 * InAppBillingManager's test hook, so each test starts with an empty store. Each test opens the
 * dialog through show(), then clicks its views and checks the toasts, the listener results, the
 * VIP flag and the broadcasts.
 */
package com.melnetor.selfie.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.cydelor.billing.InAppBillingManager;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.FreshConfig;
import com.melnetor.selfie.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import best.sweet.selfie.host.AppHost;

/**
 * The subscribe-or-watch-video unlock dialog of the editor and makeup screens: with the unpaid
 * store and ads that never fill the resource stays locked; a subscription unlocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcePurchaseUtilTest {
    private Activity mActivity;
    /**
     * Assertions compare the whole list, so an extra callback, a missing one or one in the wrong
     * order fails the test.
     */
    private final List<Boolean> mResults = new ArrayList<>();
    private final OnBoolResultListener mListener = new OnBoolResultListener() {
        @Override
        public void onResultAttached(boolean unlocked) {
            mResults.add(unlocked);
        }
    };

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        FreshConfig.reset();
    }

    @After
    public void tearDown() {
        // Without this, the "vip_month" purchase added by aSubscriptionInTheStoreUnlocksIt could
        // still be in the store for a later test.
        InAppBillingManager.clearPurchasesForTest();
    }

    private Dialog show() {
        new ResourcePurchaseUtil().showPurchaseUnlockDialog(
                Collections.singletonList(new ResourceInfo(7, "hearts")), false, mActivity, mListener);
        // Idling runs the work the call posted before the latest dialog is read, including the
        // store check that can dismiss the dialog at once.
        AppHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withoutSubscriptionOrVideoTheResourceStaysLocked() {
        Dialog dialog = show();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_watchvideo).performClick();
        AppHost.idle();
        // Clicking the video button when no ad loads shows the network-unavailable toast straight
        // away.
        assertEquals(mActivity.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
        // the load's minute-long timeout reports no second failure
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, ShadowToast.shownToastCount());

        dialog.findViewById(R.id.tv_purchase).performClick();
        AppHost.idle();
        dialog.findViewById(R.id.pur_iv_close).performClick();
        AppHost.idle();

        // Exactly one false: neither the failed video nor the purchase click reported anything,
        // and only the close reported the resource as still locked.
        assertEquals(Collections.singletonList(false), mResults);
        assertFalse(AppConfig.getInstance().isVipAds());
    }

    @Test
    public void aSubscriptionInTheStoreUnlocksIt() {
        InAppBillingManager.addPurchaseForTest("vip_month");

        Dialog dialog = show();

        // With a subscription in the store, the dialog is already dismissed after the idle in
        // show(), and true is reported once.
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList(true), mResults);
        assertTrue(AppConfig.getInstance().isVipAds());
        // The first broadcast the application sent is the pay-ad action, so it is sent before any
        // other broadcast.
        assertEquals(AppConfig.PAY_AD_INTENTACTION,
                shadowOf(mActivity.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}

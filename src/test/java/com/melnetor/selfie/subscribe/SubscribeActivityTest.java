/*
 * Opens the subscription page, with from set to share, through AppHost. It checks the page's plan
 * choices and subscription state against purchases placed through InAppBillingManager's test
 * hooks. setUp resets the settings and tearDown clears the test purchases, so one test's purchase
 * does not carry into the next.
 */
package com.melnetor.selfie.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydelor.billing.InAppBillingManager;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.FreshConfig;
import com.melnetor.selfie.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import best.sweet.selfie.host.AppHost;

/**
 * The subscription page against the store stand-in, which answers unpaid: buying leaves the user
 * without a subscription; a subscription that the store reports shows on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    @Before
    public void setUp() {
        FreshConfig.reset();
    }

    @After
    public void tearDown() {
        InAppBillingManager.clearPurchasesForTest();
    }

    private SubscribeActivity open() {
        return AppHost.start(AppHost.intent(SubscribeActivity.class.getName(), null,
                Collections.singletonMap("from", "share")));
    }

    @Test
    public void buyingFromAnUnpaidStoreChangesNothing() {
        SubscribeActivity page = open();
        View halfYear = page.findViewById(R.id.pur_item_view_halfyear);
        View annual = page.findViewById(R.id.pur_item_view_annual);
        // Half a year is the plan picked when the page opens; a click on annual moves the
        // selection to it.
        assertTrue(halfYear.isSelected());

        annual.performClick();
        page.findViewById(R.id.tv_purchase).performClick();
        // Idling lets the purchase flow run to its end before the checks. With no purchase
        // granted, VIP stays off, the page stays open and the state text stays hidden.
        AppHost.idle();

        assertTrue(annual.isSelected());
        assertFalse(halfYear.isSelected());
        assertFalse(AppConfig.getInstance().isVipAds());
        assertFalse(page.isFinishing());
        assertEquals(View.GONE, page.findViewById(R.id.tv_subscribe_state).getVisibility());
    }

    @Test
    public void aSubscriptionTheStoreReportsShowsOnThePage() {
        // The purchase is added before the page opens so the page sees it on its first store
        // query; the SKU it shows is read back through SubscribeManager.
        InAppBillingManager.addPurchaseForTest("vip_month_12");

        SubscribeActivity page = open();

        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_subscribe_state).getVisibility());
        assertEquals("vip_month_12", SubscribeManager.getInstance().getSubscribedSku(page));
    }
}

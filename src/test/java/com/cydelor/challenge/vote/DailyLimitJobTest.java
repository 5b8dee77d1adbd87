/*
 * Checks the deck's daily like and super-like limits in Robolectric, with the limits set through
 * the server config passed to ChallengeTestHost.startApp. openDeck prepares a signed-in deck with
 * at least two candidates loaded, and outOfLikes finds the countdown dialog. The tests check a
 * refused like, a store purchase that ends cancelled and leaves the server count at 0, and a
 * purchase the store already holds being redeemed on the server for 10 super likes.
 */
package com.cydelor.challenge.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cydelor.billing.InAppBillingManager;
import com.cydelor.challenge.ChallengeTestHost;
import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.match.MatchView;
import com.cydelor.login.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import best.sweet.selfie.host.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DailyLimitJobTest {

    @After
    public void settle() {
        ChallengeTestHost.settle();
    }

    /**
     * Starts the app with the given config and signs in seed-dan. It stores the swipe guide and
     * super-like states before MatchActivity starts, then waits until the second candidate, index
     * 1, is loaded.
     */
    private static MatchActivity openDeck(String serverConfig) {
        ChallengeTestHost.startApp(serverConfig);
        ChallengeTestHost.signIn("seed-dan");
        ConfigManager.saveSwipeGuideState(ChallengeTestHost.app(), false);
        ConfigManager.saveShowSuperLike(ChallengeTestHost.app());
        MatchActivity match = AppHost.start(new Intent(ChallengeTestHost.app(), MatchActivity.class));
        MatchView deck = match.findViewById(R.id.mv_match_view);
        ChallengeTestHost.waitFor("the deck", () -> deck.getMatchUser(1) != null);
        return match;
    }

    /**
     * The countdown dialog is recognised by its tv_time_hour view. The method returns null while
     * no such dialog is showing.
     */
    private static Dialog outOfLikes() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_time_hour) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theDailyLikesAreTheServersAndRunOut() {
        // A likesPerDay of 0 means the very first like should be refused.
        MatchActivity match = openDeck("{\"likesPerDay\":0}");
        MatchView deck = match.findViewById(R.id.mv_match_view);
        String top = deck.getMatchUser(0).uid;

        match.findViewById(R.id.layout_bottom_bar).findViewById(R.id.iv_like).performClick();
        ChallengeTestHost.waitFor("the out-of-likes countdown", () -> outOfLikes() != null);

        // The refused like leaves the same candidate on top.
        assertEquals(top, deck.getMatchUser(0).uid);
    }

    @Test
    public void aPurchaseGoesThroughTheStoreAndStaysUnpaid() {
        MatchActivity match = openDeck("{\"superLikesPerDay\":0}");

        match.findViewById(R.id.layout_bottom_bar).findViewById(R.id.iv_super_like).performClick();
        // the day's count comes from the server: its counters, or its refusal of the super like
        ChallengeTestHost.waitFor("the purchase dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_purchase) != null);
        Dialog purchase = ShadowDialog.getLatestDialog();
        ChallengeTestHost.assertDrawn(purchase.findViewById(R.id.tv_purchase));
        purchase.findViewById(R.id.tv_purchase).performClick();
        // The store flow is only seen through the InAppBilling log tag, and the wait ends once a
        // logged line says "cancelled".
        ChallengeTestHost.waitFor("the store", () -> !ShadowLog.getLogsForTag("InAppBilling").isEmpty()
                && ShadowLog.getLogsForTag("InAppBilling").toString().contains("cancelled"));

        UserInfo me = com.cydelor.challenge.manager.UserManager.getInstance().getMyAccount();
        String stat = ChallengeTestHost.callAs(me, "GET", "snsActApi/likeStat", new HashMap<>());
        // A cancelled purchase must not add bought super likes on the server.
        assertTrue(stat, stat.contains("\"buySuperLikeNum\":0"));
    }

    @Test
    public void aPurchaseTheStoreHoldsIsRedeemedForTenSuperLikes() {
        // The held purchase is added before the deck opens. The finally block clears it, so other
        // tests never see it.
        InAppBillingManager.addPurchaseForTest("sc_super_like_10");
        try {
            MatchActivity match = openDeck("{\"superLikesPerDay\":0}");
            UserInfo me = com.cydelor.challenge.manager.UserManager.getInstance().getMyAccount();
            // Before the redeem step, the server still reports no bought super likes.
            assertTrue(ChallengeTestHost.callAs(me, "GET", "snsActApi/likeStat", new HashMap<>()).contains("\"buySuperLikeNum\":0"));

            // back on the deck from the screen it opened first, it redeems the store's purchases
            match.onActivityResult(MatchActivity.ACTIVITY_RESULT_CODE_OPEN_FIRST, Activity.RESULT_OK, null);
            // The server is polled until the one held sc_super_like_10 purchase shows up as 10
            // bought super likes.
            ChallengeTestHost.waitFor("the redeemed purchase", () -> ChallengeTestHost.callAs(me, "GET", "snsActApi/likeStat",
                    new HashMap<>()).contains("\"buySuperLikeNum\":10"));
        } finally {
            InAppBillingManager.clearPurchasesForTest();
        }
    }
}

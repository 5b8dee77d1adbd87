/*
 * Drives the Google sign-in button on the login screen from start to finish and checks its three
 * effects: the account held by UserManager, the same account written as JSON to the "sp_name_user"
 * preferences, and the match screen started next. The stub sign-in account is chosen through a
 * system property. The test sets it before the click, and the After method clears it so it cannot
 * carry over into later tests.
 */
package com.cydelor.challenge.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydelor.challenge.ChallengeTestHost;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.login.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import best.sweet.selfie.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @After
    public void signOut() {
        // Cleared before settling so the next test starts with no stubbed account.
        System.clearProperty("stubs.signin.account");
        ChallengeTestHost.settle();
    }

    @Test
    public void googleSignInStoresTheAccountAndOpensTheMatchScreen() {
        ChallengeTestHost.startApp(null);
        System.setProperty("stubs.signin.account", "seed-ava");
        LoginActivity.ActivityBundleInfo info = new LoginActivity.ActivityBundleInfo();
        // With jumpToMatch set, the screen that follows the login is MatchActivity, as the last
        // assertion checks.
        info.jumpToMatch = true;
        info.fromPage = "first";
        LoginActivity login = AppHost.start(new Intent(ChallengeTestHost.app(), LoginActivity.class)
                .putExtra(BaseActivity.PARAM_KEY_ACTIVITY_INFO, info));

        login.findViewById(R.id.ll_logingmail).performClick();
        // The sign-in completes asynchronously, and isFinishing turning true marks the end of the
        // round trip.
        ChallengeTestHost.waitFor("login", login::isFinishing);

        UserInfo account = UserManager.getInstance().getMyAccount();
        assertEquals("9001", account.uid);
        assertFalse(account.token.isEmpty());
        String stored = ChallengeTestHost.app().getSharedPreferences("sp_name_user", 0).getString("sp_key_user_info", "");
        // Reads the raw stored JSON rather than the in-memory account, so persistence is checked
        // on its own.
        assertTrue(stored, stored.contains("\"uid\":\"9001\""));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), next.getComponent().getClassName());
    }
}

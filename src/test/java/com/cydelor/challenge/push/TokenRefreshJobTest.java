/*
 * Checks that FireBasePushInstanceIdService is declared for the INSTANCE_ID_EVENT action in the
 * app's package, and that a token refresh sends the current Firebase token to the server for the
 * signed-in account, which shows up in the server log.
 */
package com.cydelor.challenge.push;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cydelor.challenge.ChallengeTestHost;
import com.cydelor.challenge.push.pushCore.FireBasePushInstanceIdService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshJobTest {

    @After
    public void settle() {
        ChallengeTestHost.settle();
    }

    @Test
    public void aRefreshedPushTokenIsSentForTheSignedInUser() {
        ChallengeTestHost.startApp(null);
        ChallengeTestHost.signIn("seed-ava");
        List<ResolveInfo> services = ChallengeTestHost.app().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(ChallengeTestHost.app().getPackageName()), 0);
        boolean declared = false;
        for (ResolveInfo service : services) {
            // The results are ORed together, so a matching entry anywhere among the resolved
            // services counts.
            declared |= FireBasePushInstanceIdService.class.getName().equals(service.serviceInfo.name);
        }
        assertTrue(declared);

        // onTokenRefresh is called directly on a created service instead of being triggered by an
        // intent.
        Robolectric.buildService(FireBasePushInstanceIdService.class).create().get().onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();
        // The upload is asynchronous, so the log is polled until it holds the token as a JSON
        // "token" field.
        ChallengeTestHost.waitFor("the token on the server", () -> ChallengeTestHost.serverLog()
                .contains("\"token\":\"" + token + "\""));
    }
}

/*
 * Exchanges points for ad-free time through PointExchangeActiivty. The test signs a user in on the
 * BackendServer stub and in shared preferences, has the server credit an order, and saves 10 local
 * points. It then opens a card costing 10 points and presses exchange twice. The first press must
 * spend the points, switch ads off, show a toast and broadcast success. The second press must only
 * report that ads are already off.
 */
package com.melnetor.point.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import best.sweet.selfie.host.BackendServer;

import com.cydelor.login.UserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnetor.point.PointManager;
import com.melnetor.point.presenter.PointUserInfo;
import com.melnetor.selfie.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import best.sweet.selfie.R;

/**
 * Spending points on ad-free days, as the points card list opens a card.
 */
@RunWith(RobolectricTestRunner.class)
public class PointExchangeActiivtyTest {

    /** Signs a seed user in on the server and on the device (the login's account store). */
    public static UserInfo signIn(Context context, String userId) {
        // Form type "2" with a userId is the login request the stub answers with a data object
        // holding uid and token.
        Map<String, String> form = new HashMap<>();
        form.put("type", "2");
        form.put("userId", userId);
        JsonObject data = new JsonParser().parse(BackendServer.call("POST", "http://api.example/social/userApi/login", form, null))
                .getAsJsonObject().getAsJsonObject("data");
        UserInfo user = new UserInfo();
        user.uid = data.get("uid").getAsString();
        user.token = data.get("token").getAsString();
        JsonObject stored = new JsonObject();
        stored.addProperty("uid", user.uid);
        stored.addProperty("token", user.token);
        // commit writes synchronously, so the activity sees the account as soon as it starts.
        context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE).edit()
                .putString("sp_key_user_info", stored.toString()).commit();
        return user;
    }

    /** Has the server credit an order's points (what a watched video earns). */
    static void earn(UserInfo user, String orderId) {
        Map<String, String> form = new HashMap<>();
        form.put("orderId", orderId);
        form.put("uid", user.uid);
        form.put("token", user.token);
        BackendServer.call("POST", "http://api.example/point/makePoint", form, null);
    }

    static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 200 passes with 50 ms sleeps, about ten seconds, before the wait fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void exchangesPointsForAdFreeDaysOnce() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Clears the ad-free state and the server's records left by earlier tests, so isVipAds
        // starts false and the seeded account starts fresh.
        com.melnetor.selfie.FreshConfig.reset();
        BackendServer.reset();
        final UserInfo user = signIn(context, "seed-ava");
        earn(user, "order-1");
        PointUserInfo points = new PointUserInfo();
        // Exactly the card's price, so a successful exchange leaves 0.
        points.integralNum = 10;
        PointManager.getInstance().savePointUserInfo(context, points, user);
        Intent intent = new Intent(context, PointExchangeActiivty.class)
                .putExtra("detail_card_view_color", "blue_big")
                .putExtra("detail_point_shop_id", 1)
                .putExtra("detail_point_name", "1")
                .putExtra("detail_point_integral_num", 10);
        PointExchangeActiivty activity = Robolectric.buildActivity(PointExchangeActiivty.class, intent).setup().get();

        activity.findViewById(R.id.exchange_btn_txt).performClick();
        // The exchange finishes on another thread. The wait ends once the ad-free flag is set.
        idleUntil(() -> AppConfig.getInstance().isVipAds());

        assertEquals(0, PointManager.getInstance().getPointUserInfo(context, user).integralNum);
        assertEquals("Exchanged: ads are off", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0)
                .getAction().equals("com.melnetor.selfie.pay.for.ad.success"));

        // A second exchange is refused because ads are already off, and the balance stays at 0.
        activity.findViewById(R.id.exchange_btn_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ads are already removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PointManager.getInstance().getPointUserInfo(context, user).integralNum);
    }
}

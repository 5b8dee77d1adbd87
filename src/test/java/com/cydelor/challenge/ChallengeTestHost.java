package com.cydelor.challenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import best.sweet.selfie.host.BackendServer;

/**
 * The app's start for the dating tests: the replacement server from its data file, the account
 * manager as the application starts it, and sign-in of seed users as the login API does it.
 */
public final class ChallengeTestHost {

    public static final String LOGIN_API = "http://api.example/social/";
    public static final String API = "http://api.example/";

    private ChallengeTestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Server reset to its data file (config values replaced by configJson when given); no account. */
    public static void startApp(String configJson) {
        if (System.getProperty("logcat") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        BackendServer.reset(configJson);
        // the screens of earlier tests are never stopped, so they would still take the pushes
        try {
            java.lang.reflect.Field listeners = com.cydelor.challenge.push.pushCore.FireBaseMessagingData.class
                    .getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((java.util.List<?>) listeners.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        UserManager.getInstance().init(app());
        UserManager.getInstance().updateMyAccount(null);
        app().getSharedPreferences("sp_name_user", 0).edit().clear().commit();
    }

    /** Signs a seed user of the data file in through the login API, as another device would. */
    public static UserInfo loginOnServer(String userId) {
        Map<String, String> form = new HashMap<>();
        form.put("type", "2");
        form.put("userId", userId);
        form.put("platform", "2");
        form.put("appFlag", "3");
        JsonObject data = new Gson().fromJson(BackendServer.call("POST", LOGIN_API + "userApi/login", form, null),
                JsonObject.class).getAsJsonObject("data");
        UserInfo user = new UserInfo();
        user.uid = data.get("uid").getAsString();
        user.token = data.get("token").getAsString();
        user.userName = data.get("userName").getAsString();
        user.gender = data.get("gender").getAsInt();
        user.birthTime = data.get("birthTime").getAsLong();
        user.addHeadImage(data.get("headImg").getAsString());
        return user;
    }

    /** Signs the seed user in and makes him this device's account. */
    public static UserInfo signIn(String userId) {
        UserInfo user = loginOnServer(userId);
        UserManager.getInstance().updateMyAccount(user);
        return UserManager.getInstance().getMyAccount();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // the looper's clock moves on too, so delayed tasks and animations run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** GET or POST on the challenge API as the given user, signed as the app signs; returns the body. */
    public static String callAs(UserInfo user, String method, String path, Map<String, String> fields) {
        Map<String, String> headers = new HashMap<>();
        headers.put("sign", BackendServer.sign("/" + path, user.token));
        headers.put("uid", user.uid);
        Map<String, String> form = new HashMap<>(fields);
        form.put("uid", user.uid);
        return BackendServer.call(method, API + path, form, headers);
    }

    /** The server's log of requests that change nothing a client reads back (reports, push tokens). */
    public static String serverLog() {
        return BackendServer.call("GET", API + "__stub/log", null, null);
    }
}

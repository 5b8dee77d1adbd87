/*
 * Gives the dating tests a common lifecycle. startApp puts the app and the stub server back to a
 * known state, and signIn or loginOnServer create accounts. Tests then drive screens while waitFor
 * advances the main looper until server answers arrive, and settle waits out trailing background
 * work before the next test. SCREENS, filled by the lifecycle callback that startApp registers,
 * records every Activity a test creates so the next startApp can finish them. callAs and serverLog
 * let a test read and write the server as another client.
 */
package com.cydelor.challenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import best.sweet.selfie.host.BackendServer;

/**
 * The app's start for the dating tests: the replacement server from its data file, the account
 * manager as the application starts it, and sign-in of seed users as the login API does it.
 */
public final class ChallengeTestHost {

    /**
     * LOGIN_API carries the /social prefix that the login call uses. API does not, because
     * BackendServer.sign adds /social itself when signing a path under it.
     */
    public static final String LOGIN_API = "http://api.example/social/";
    public static final String API = "http://api.example/";

    private ChallengeTestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Server reset to its data file (config values replaced by configJson when given); no account. */
    public static void startApp(String configJson) {
        // With -Dlogcat set, Robolectric's log output goes to standard output.
        if (System.getProperty("logcat") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // the start's pool work (the push managers) is done before this start resets what it reads
        best.sweet.selfie.host.AppHost.awaitStart();
        // Each test is a fresh start of the app, but what earlier tests made lives on: their screens
        // are never closed, so the server's late answers to them (which they drop once finishing)
        // would land in this test, and they would still take the pushes; the chat database stays
        // the first test's until the start opens this one's; the profile editor's copy of the
        // account stays an earlier account's (the app drops it when the match screen is destroyed).
        for (Activity screen : SCREENS) {
            screen.finish();
        }
        SCREENS.clear();
        // The callback is registered on the current application at every start, so the screens
        // this test opens are recorded for the next start to finish.
        app().registerActivityLifecycleCallbacks(new ScreenList());
        BackendServer.reset(configJson);
        try {
            java.lang.reflect.Field listeners = com.cydelor.challenge.push.pushCore.FireBaseMessagingData.class
                    .getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((java.util.List<?>) listeners.get(null)).clear();
            java.lang.reflect.Field database = com.cydelor.challenge.database.DBHelper.class.getDeclaredField("sInstance");
            database.setAccessible(true);
            // Drops the static DBHelper instance so that the chat database is no longer the one an
            // earlier test opened.
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.cydelor.challenge.userprofile.UserProfileEditHistory.destory();
        // The account manager is initialised first, as the application start does.
        // updateMyAccount(null) then leaves the device without an account.
        UserManager.getInstance().init(app());
        UserManager.getInstance().updateMyAccount(null);
        // commit writes synchronously, so the cleared user preferences are in place before the
        // test goes on.
        app().getSharedPreferences("sp_name_user", 0).edit().clear().commit();
    }

    /**
     * Static, so it outlives the test that filled it and is read by the next startApp. Only
     * onActivityCreated adds to it.
     */
    private static final List<Activity> SCREENS = new ArrayList<>();

    /** Keeps the screens that a test opens, for the next test's start to close. */
    private static final class ScreenList implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            SCREENS.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** Signs a seed user of the data file in through the login API, as another device would. */
    public static UserInfo loginOnServer(String userId) {
        Map<String, String> form = new HashMap<>();
        form.put("type", "2");
        form.put("userId", userId);
        form.put("platform", "2");
        form.put("appFlag", "3");
        // The data object's uid, token, userName, gender, birthTime and headImg are copied. A
        // response without data, or without one of these fields, ends in a NullPointerException.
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
        // Returns what UserManager holds after the update, not the object parsed from the login
        // answer.
        UserInfo user = loginOnServer(userId);
        UserManager.getInstance().updateMyAccount(user);
        return UserManager.getInstance().getMyAccount();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 15-second limit is wall-clock time. Every round moves the looper by 100 ms of
        // virtual time, checks the condition, then sleeps 20 ms so server threads can answer. A
        // condition that never holds ends in an AssertionError after roughly 15 s.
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

    /**
     * Ends a test with the app at rest: the answers to its screens' requests (server, images, chat
     * database) are in and have run on the main looper. One that came later would run in the next
     * test's set-up, before that test's application is there (seen: a layout pass failing there).
     */
    public static void settle() {
        // Returns after three rounds in a row find nothing working, and any busy round restarts
        // the count. So busy, idle, idle, busy, idle, idle, idle takes seven rounds. After 10
        // seconds it returns without failing, even if work remains.
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = working() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean working() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // OkHttp names its thread after the URL while it runs a call; Glide's loaders wait when idle
            if (thread.getName().startsWith("OkHttp http")
                    || thread.getName().startsWith("glide-") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        // The app's sSubPool counts as working while a task runs or waits in its queue.
        java.util.concurrent.ThreadPoolExecutor sub = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.cydelor.common.utils.UIUtils.class, "sSubPool");
        return sub.getActiveCount() > 0 || !sub.getQueue().isEmpty();
    }

    /**
     * Fails unless each view, brought into view as a user scrolls to it, is shown with a size of its
     * own and drawn wholly inside its window.
     */
    public static void assertDrawn(android.view.View... views) {
        shadowOf(Looper.getMainLooper()).idle();
        for (android.view.View view : views) {
            // immediate is true, so the scrolling parents bring the whole view rectangle into view
            // at once rather than by animation.
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            android.graphics.Rect seen = new android.graphics.Rect();
            // The visible rectangle must equal the view's full size. A view clipped by its window
            // or a scroll parent fails, as does one that is hidden or has zero width or height.
            if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(seen)
                    || seen.width() != view.getWidth() || seen.height() != view.getHeight()) {
                throw new AssertionError(view.getResources().getResourceEntryName(view.getId()) + " is not drawn inside the window: "
                        + view.getWidth() + "x" + view.getHeight() + ", seen " + seen);
            }
        }
    }

    /** GET or POST on the challenge API as the given user, signed as the app signs; returns the body. */
    public static String callAs(UserInfo user, String method, String path, Map<String, String> fields) {
        // For path "chatApi/sendMsg" the sign is BackendServer.sign("/chatApi/sendMsg", token).
        // The uid goes both in a header and in the form.
        Map<String, String> headers = new HashMap<>();
        headers.put("sign", BackendServer.sign("/" + path, user.token));
        headers.put("uid", user.uid);
        // fields is copied so the caller's map does not gain the uid. It must not be null, since
        // the copy constructor needs a map.
        Map<String, String> form = new HashMap<>(fields);
        form.put("uid", user.uid);
        return BackendServer.call(method, API + path, form, headers);
    }

    /** The server's log of requests that change nothing a client reads back (reports, push tokens). */
    public static String serverLog() {
        return BackendServer.call("GET", API + "__stub/log", null, null);
    }
}

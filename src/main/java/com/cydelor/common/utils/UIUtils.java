/*
 * Thin static wrappers over Context resources and display metrics, plus two shared executors: a
 * Handler on the main looper and a cached thread pool.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resources, sizes, and the threads the UI code posts to: the main thread and a pool of
 * background threads (tasks posted to it may run side by side).
 */
public class UIUtils {

    /**
     * Bound to the main looper at class load, so posts from any thread run on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Creates threads on demand and reuses idle ones, so there is no upper limit on threads
     * running at once.
     */
    private static final ExecutorService sSubPool = Executors.newCachedThreadPool();

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static View inflate(Context context, int layoutId) {
        return View.inflate(context, layoutId, null);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void postToMain(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postToMain(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeFromMain(Runnable runnable) {
        // Removes only pending posts of this same Runnable instance; one already running is not
        // stopped.
        sMainHandler.removeCallbacks(runnable);
    }

    public static void postToSub(Runnable runnable) {
        sSubPool.execute(runnable);
    }
}

/*
 * Holds app-wide helpers: counters in the AppConfig.LikeApp preferences that drive the rating
 * prompt, network and installed-app checks passed on to CommonUtil, a worker-thread runner that
 * shows and later closes a loading dialog, and short formatting of counts. The day-based counters
 * compare yyyyMMdd strings of the current local date, so any change of that string means a new
 * day.
 */
package com.melnetor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.dialog.NoticeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import best.sweet.selfie.R;

/**
 * Launch counting for the rating prompt, network and package checks, background jobs and number
 * formatting.
 */
public class Util {
    private static final String KEY_RATE_COUNT = "ratecount";
    private static final String KEY_SHARE_COUNT = "shareCount";
    private static final String KEY_TODAY_JUMP = "todayJumpDate";

    /**
     * Writes the starting values of the rating prompt's counters on the first launch.
     */
    public static void initPraiseVariable(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(AppConfig.LikeApp, Context.MODE_PRIVATE);
        // The presence of the rate count key marks that the first launch has passed. Once the key
        // is written, later calls change nothing, even after the values have moved.
        if (!sp.contains(KEY_RATE_COUNT)) {
            sp.edit().putInt(KEY_RATE_COUNT, 1).putInt(KEY_SHARE_COUNT, 0).apply();
        }
    }

    /**
     * Counts the days on which the app was launched (launchCountIn7days), once a day.
     */
    public static void initLaunchCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(AppConfig.LikeApp, Context.MODE_PRIVATE);
        String today = today();
        // Counts at most once per calendar date. Three launches on one day add 1, and a first
        // launch with no stored date also adds 1.
        if (!today.equals(sp.getString(AppConfig.LastLaunchTime, ""))) {
            sp.edit().putInt(AppConfig.LaunchCount, sp.getInt(AppConfig.LaunchCount, 0) + 1)
                    .putString(AppConfig.LastLaunchTime, today).apply();
        }
    }

    /**
     * Records that the rating prompt was shown today.
     */
    public static void setTodayJumpStateTrue(SharedPreferences sp) {
        sp.edit().putString(KEY_TODAY_JUMP, today()).apply();
    }

    private static String today() {
        // Locale.US keeps the digits ASCII whatever the user's locale, so stored dates still
        // compare equal after a locale change.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static boolean isNetworkAvailable(Context context) {
        return CommonUtil.isNetworkAvailable(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return CommonUtil.isAppInstalled(context, packageName);
    }

    /**
     * True when online; otherwise tells the user that the network is unavailable.
     */
    public static boolean checkNetworkShowAlert(Activity activity) {
        if (isNetworkAvailable(activity)) {
            return true;
        }
        // Returns false after the toast, so a caller can simply return when there is no network.
        Toast.makeText(activity, R.string.sns_msg_network_unavailable, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Android 4.0.4, on which face detection is not run.
     */
    public static boolean is404Version() {
        return "4.0.4".equals(Build.VERSION.RELEASE);
    }

    /**
     * Runs the job on a worker thread behind a loading dialog, which the handler closes when the
     * job ends.
     */
    public static void startBackgroundJob(Activity activity, final Runnable job, final Handler handler) {
        // The dialog is created before the thread starts, so it appears even for a job that ends
        // at once.
        final Dialog dialog = NoticeDialog.showLoadingDlg(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    // The dismiss runs on the handler's thread rather than the worker, which is
                    // why a Handler is passed in.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog may already be detached from its window by the time this
                            // runs. The exception is swallowed because there is nothing left to
                            // close.
                            try {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A count in short form: 999, 1.2K, 3.4M.
     */
    public static String transformString(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // For example, 1250 gives 1.25, which formats as "1.3K".
            return String.format(Locale.US, "%.1fK", count / 1000f);
        }
        // For example, 12,345,678 gives "12.3M".
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }
}

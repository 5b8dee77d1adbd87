/*
 * Static helpers plus a singleton that holds a public application context. The share count is kept
 * in memory for the session, and the network and package checks delegate to library utilities. The
 * screen size includes the system bars, and the aspect-ratio tests fold any aspect to short side
 * over long side. It also reads a Uri into bytes and closes streams or joins threads, swallowing
 * the exceptions. mCropBmp and sShareCount are plain static fields shared across screens.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cydelor.common.utils.NetUtils;
import com.cydelor.common.utils.PackageUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * App-wide helpers: debug switch, the session's share count, network and package checks, screen
 * size and ratios, and stream handling.
 */
public class CommonUtil {
    /**
     * Public and mutable; nothing in this class sets it.
     */
    public static boolean DEBUG = false;
    /**
     * The photo handed from the makeup screen to the face-point screen.
     */
    public static Bitmap mCropBmp = null;
    private static final CommonUtil sInstance = new CommonUtil();
    /**
     * Lives only in memory, so the count restarts at 0 with each process.
     */
    private static int sShareCount = 0;

    /**
     * Public and null until some caller assigns it.
     */
    public Context appContext = null;

    public static CommonUtil getInstance() {
        return sInstance;
    }

    public static boolean isApkDebugable(Context context) {
        try {
            // Tests FLAG_DEBUGGABLE in the application's flags; any runtime failure reads as not
            // debuggable.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Shares made in this session; the rating prompt adds them to the stored count.
     */
    public static int getShareCount() {
        return sShareCount;
    }

    public static void addShareClickItemCount() {
        sShareCount++;
    }

    public static void clearShareCount() {
        sShareCount = 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.isConnected(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return PackageUtils.isAppInstalled(context, packageName);
    }

    /**
     * Right-to-left layout is used for Arabic (API 17 and later have RTL layout).
     */
    public static boolean isRtlLayout() {
        // Only the "ar" language code counts; other right-to-left languages give false.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ar");
    }

    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return new ScreenSize(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Short side over long side of the screen, e.g. 0.5625 for 16:9.
     */
    public static float getScreenRatio(Context context) {
        ScreenSize size = getScreenSize(context);
        // e.g. 1080x1920 gives 0.5625 whichever way round the screen is held.
        return (float) Math.min(size.getW(), size.getH()) / Math.max(size.getW(), size.getH());
    }

    /**
     * A picture aspect (width over height, either way round) as tall as 16:9 or taller.
     */
    public static boolean is169Ratio(float aspect) {
        // Allows 0.01 above 0.5625: 16:9 (0.5625) and 2:1 (0.5) pass, 4:3 (0.75) fails.
        return shortOverLong(aspect) <= 9f / 16f + 0.01f;
    }

    public static boolean is43Ratio(float aspect) {
        // Within 0.01 of 0.75: 0.72 fails here but passes isLike43Ratio.
        return Math.abs(shortOverLong(aspect) - 0.75f) < 0.01f;
    }

    /**
     * Close to 3:4, within five hundredths.
     */
    public static boolean isLike43Ratio(float aspect) {
        return Math.abs(shortOverLong(aspect) - 0.75f) < 0.05f;
    }

    private static float shortOverLong(float aspect) {
        // Folds landscape and portrait aspects together: 16/9 and 9/16 both give 0.5625.
        return aspect > 1f ? 1f / aspect : aspect;
    }

    /**
     * All bytes behind the Uri, or null when it cannot be read.
     */
    public static byte[] readBuffer(Context context, Uri uri) {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // A null stream from the resolver gives null without an exception.
            if (is == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read reports end of stream.
            while ((read = is.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            // Missing files, permission errors and provider failures all become null; the finally
            // block closes the stream in every case.
            return null;
        } finally {
            closeSilently(is);
        }
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            // A failure while closing is swallowed.
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * Waits for the thread to end, ignoring interrupts.
     */
    public static void joinThreadSilently(Thread t) {
        if (t == null) {
            return;
        }
        try {
            // An interrupt ends the wait early, and the method then returns while the thread may
            // still be running.
            t.join();
        } catch (InterruptedException e) {
        }
    }
}

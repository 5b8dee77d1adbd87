/*
 * Static checks based on the manifest's channel meta-data, the Build model and brand strings, and
 * /proc/meminfo. The memory total is read once and cached for the process, and the thresholds
 * compare it in kilobytes.
 */
package com.melnetor.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device and channel checks that switch behaviour for particular phones and builds.
 */
public class CompatibilityUtil {
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";
    private static final String CHANNEL_TO_B = "toB";
    /**
     * -1 means not read yet; after the first read it holds the total in kB, or Long.MAX_VALUE.
     */
    private static long sTotalMemoryKb = -1;

    /**
     * The distribution channel, from the manifest meta-data UMENG_CHANNEL (null when absent).
     */
    public static String getUMengChannel(Context context) {
        return ManifestUtil.getMetaDataValue(context, CHANNEL_KEY, null);
    }

    /**
     * Whether this build is for the pre-install (to-business) channel.
     */
    public static boolean isToBChannel(Context context) {
        // Case-insensitive match against "toB"; a null context or an absent channel gives false.
        return context != null && CHANNEL_TO_B.equalsIgnoreCase(getUMengChannel(context));
    }

    /**
     * Phones (the Galaxy J7 models) whose front flash has to be driven as a torch.
     */
    public static boolean toAdaptationPhoneFrontFlash() {
        // Upper-casing makes the model prefix test case-insensitive; an empty model gives false.
        return !TextUtils.isEmpty(Build.MODEL) && Build.MODEL.toUpperCase().startsWith("SM-J7");
    }

    /**
     * Huawei phones get one-shot preview callbacks instead of buffered ones.
     */
    public static boolean useOneShot() {
        // The brand is lower-cased and searched for the substring, so any brand containing it, in
        // any case, matches.
        return !TextUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().contains("huawei");
    }

    public static boolean above512MMemory() {
        // 512 * 1024 kB is 512 MB, and MemTotal must be strictly above it.
        return getTotalMemoryKb() > 512 * 1024;
    }

    public static boolean above1024MMemory() {
        return getTotalMemoryKb() > 1024 * 1024;
    }

    /**
     * MemTotal from /proc/meminfo; when it cannot be read the device counts as large.
     */
    private static synchronized long getTotalMemoryKb() {
        if (sTotalMemoryKb < 0) {
            // Set before reading, so an unreadable or unparsable file leaves the device counted as
            // large and the file is never read twice.
            sTotalMemoryKb = Long.MAX_VALUE;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/meminfo"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("MemTotal:")) {
                        // All non-digits are stripped, so "MemTotal:  2048000 kB" yields 2048000.
                        sTotalMemoryKb = Long.parseLong(line.replaceAll("\\D+", ""));
                        break;
                    }
                }
            } catch (IOException | NumberFormatException e) {
            } finally {
                CommonUtil.closeSilently(reader);
            }
        }
        return sTotalMemoryKb;
    }
}

/*
 * Reports free external storage by asking StatFs about the external storage directory once the
 * mount state says it is mounted.
 */
package com.cydelor.common.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtils {

    /**
     * Bytes still free on the external storage, 0 when it is not mounted.
     */
    public static long getSDCardFreeSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}

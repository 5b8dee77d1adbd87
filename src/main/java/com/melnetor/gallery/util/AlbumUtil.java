/*
 * Small static helpers for the gallery: toggling a RecyclerView's change animations, turning a
 * filesystem path into a file URI, choosing a storage root, and hashing a string to a hex key. The
 * methods are independent, except that getAlbumRootPath relies on sdCardIsAvailable to choose
 * between external storage and the app's private files directory.
 */
package com.melnetor.gallery.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import java.io.File;
import java.security.MessageDigest;

public class AlbumUtil {

    public static void setSupportsChangeAnimations(RecyclerView mRecyclerView, boolean supports) {
        RecyclerView.ItemAnimator itemAnimator =  mRecyclerView.getItemAnimator();
        // Only SimpleItemAnimator exposes the change-animation switch, so any other animator, or
        // none, is left untouched.
        if(itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(supports);
        }
    }

    public static Uri buildFileUri(String mPath) {
        File path = new File(mPath);
        // File.toURI makes the path absolute and yields a file: URI, e.g. "/sdcard/a.jpg" becomes
        // "file:/sdcard/a.jpg".
        Uri uri = Uri.parse(path.toURI().toString());
        return uri;
    }

    public static File getAlbumRootPath(Context context) {
        final File root;
        final boolean external = sdCardIsAvailable();
        if(external) {
            root = Environment.getExternalStorageDirectory();
        }else {
            root = context.getFilesDir();
        }
        return root;
    }

    public static boolean sdCardIsAvailable() {
        final String status = Environment.getExternalStorageState();
        // Storage that is mounted but not writable also returns false, so getAlbumRootPath falls
        // back to internal storage.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return Environment.getExternalStorageDirectory().canWrite();
    }

    public static String getMD5ForString(String val) {
        MessageDigest md5 = null;
        StringBuilder sb = new StringBuilder();
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(val.getBytes());
            byte[] m = md5.digest();
            for (int i = 0; i < m.length; i++) {
                int v = m[i];
                // Turns the signed byte into 0..255, e.g. -1 becomes 255 and prints as "ff".
                v = (v < 0) ? (v + 256) : v;
                // Pads single hex digits, e.g. 10 becomes "0a", so each byte gives exactly two
                // characters and the result is 32 characters long.
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            // If the digest fails, the fallback is the decimal String.hashCode, which has a
            // different format and length from the hex result.
            return Integer.toString(val.hashCode());
        }
    }
}

/*
 * Runs media deletions on a worker thread behind a non-cancelable loading dialog, builds intents
 * for picking or capturing an image, and checks for right-to-left layout. deleteImage and
 * deleteVideo build a MediaStore selection with one placeholder per path and give the work to
 * startBackgroundJob. That method shows the dialog from the calling thread and starts a thread
 * running BackgroundJob, which posts the dialog's dismissal to a Handler on the activity's main
 * looper once the job ends.
 */
package com.melnetor.gallery.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.cydelor.common.utils.FileUtils;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.Locale;

public class Utils {

    public static enum TYPE {
        GALLERY,
        CAMERA,
    }

    /**
     * True only when the default language code is "ar" and the API level is 17 or higher; any
     * other language returns false.
     */
    public static boolean isRtlLayout() {
        return isRtlLanguage() && isRtlSupported();
    }

    public static boolean isRtlSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean isRtlLanguage() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ar");
    }

    public static void deleteImage(final Activity activity, final String[] paths) {
        startBackgroundJob(activity, new Runnable() {
            @Override
            public void run() {
                if(paths != null) {
                    String selection = MediaStore.Images.Media.DATA;
                    int len = paths.length;
                    // For three paths, len goes 3 to 2 to 1, adding ",?" twice, which gives "DATA
                    // in(?,?,?)" with one placeholder per path; a single path gives "DATA =?".
                    if(len > 1) {
                        selection += " in(?";
                        while(len-- > 1) { selection += ",?"; }
                        selection += ")";
                    }else {
                        selection += " =?";
                    }

                    // Rows are removed from MediaStore first and the files afterwards, so n counts
                    // only the MediaStore rows deleted, not the files removed from disk.
                    int n = activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, paths);
                    try{
                        for(String path : paths) {
                            // File.delete reports failure by returning false, which is ignored
                            // here, so a file that stays on disk is not noticed.
                            new File(path).delete();
                        }
                    }catch (Exception e) {}
                    Log.e("del", "StorageUtil.Class deleteImage deleteImage.size=" + n);
                }
            }
        }, new Handler(activity.getMainLooper()));
    }

    public static void deleteVideo(final Activity activity, final String[] paths) {
        startBackgroundJob(activity, new Runnable() {
            @Override
            public void run() {
                if(paths != null) {
                    String selection = MediaStore.Video.Media.DATA;
                    int len = paths.length;
                    if(len > 1) {
                        selection += " in(?";
                        while(len-- > 1) { selection += ",?"; }
                        selection += ")";
                    }else {
                        selection += " =?";
                    }

                    int n = activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, paths);
                    try{
                        for(String path : paths) {
                            FileUtils.deleteFile(path);
                        }
                    }catch (Exception e) {}
                    Log.e("del", "StorageUtil.Class deleteVideo deleteVideo.size=" + n);
                }
            }
        }, new Handler(activity.getMainLooper()));
    }

    public static void startBackgroundJob(Activity activity, Runnable job, Handler handler) {
        try{
            // If building or showing the dialog throws, the exception is swallowed and the job
            // thread is never started.
            Dialog progressDialog = new Dialog(activity, R.style.Theme_dialog);
            progressDialog.setContentView(R.layout.commonui_loading_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread(new BackgroundJob(activity, job, progressDialog, handler)).start();
        }catch (Exception e) {}
    }

    /**
     * Wraps a job so that the progress dialog is always scheduled for dismissal on the given
     * handler's thread, because a Dialog may only be touched from the UI thread.
     */
    private static class BackgroundJob implements Runnable {

        private final Dialog mDialog;
        private final Activity mActivity;
        private final Runnable mJob;
        private final Handler mHandler;

        public BackgroundJob(Activity activity, Runnable job, Dialog progressDialog, Handler handler) {
            mDialog = progressDialog;
            mJob = job;
            mHandler = handler;
            mActivity = activity;
        }

        @Override
        public void run() {
            try {
                mJob.run();
            } finally {
                // Being in finally, the dismissal is posted even when the job throws; the
                // exception still ends the worker thread afterwards.
                mHandler.post(mCleanupRunner);
            }
        }

        private final Runnable mCleanupRunner = new Runnable() {
            @Override
            public void run() {
                // The dismissal is skipped once the activity is finishing or the dialog has no
                // window, and any exception from dismiss is ignored.
                if(!mActivity.isFinishing()) {
                    if(mDialog.getWindow() != null) {
                        try{mDialog.dismiss();}catch (Exception e) {}
                    }
                }
            }
        };
    }

    /**
     * Returns null only if tp has no case. GALLERY asks for any image type; CAMERA tells the
     * camera app to write into DCIM/Camera in public storage, but the chosen path is passed back
     * only through the intent's extra.
     */
    public static Intent getIntent(TYPE tp) {
        Intent intent = null;
        switch (tp) {
            case GALLERY:
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                break;
            case CAMERA:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Milliseconds, so two captures in the same second get different output paths.
                long time = System.currentTimeMillis();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM + "/Camera/" + "IMG_" + time + ".jpg")));
                break;
            default:
                break;
        }
        return intent;
    }
}

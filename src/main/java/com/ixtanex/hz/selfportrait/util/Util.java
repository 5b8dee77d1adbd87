package com.ixtanex.hz.selfportrait.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;

/**
 * Static helpers for running work behind a progress dialog and for waiting or closing without
 * checked exceptions.
 */
public class Util {

    /**
     * Runs job on a new thread behind a modal progress dialog showing title and message; the
     * dialog is dismissed through handler when the job ends.
     */
    public static void startBackgroundJob(Activity activity, String title, String message,
                                          final Runnable job, final Handler handler) {
        // Indeterminate and not cancelable, so the user cannot dismiss it while the job runs.
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The job runs off the main thread, so it must not touch views itself.
                    job.run();
                } finally {
                    // The finally block hides the dialog even when the job throws; the handler
                    // must belong to the main thread because dismiss touches the UI.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog may already be gone, for example after its window closed.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public static void joinThreadSilently(Thread thread) {
        if (thread == null) {
            return;
        }
        try {
            // An interrupt ends the wait early and is dropped; the thread may still be running
            // afterwards.
            thread.join();
        } catch (InterruptedException ignored) {
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}

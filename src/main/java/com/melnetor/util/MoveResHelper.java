/*
 * A single process-wide instance moves folders on one worker thread; a latch of one count is
 * released when that worker ends, or at once when the saved flag says the move already happened,
 * and waitForMoveWorkDone blocks until then. The flag is saved only when every entry was moved or
 * copied. Once the latch is released, later startMoveRes calls in the same process do nothing, so
 * a failed move is tried again only after a new start.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.cydelor.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Moves resources downloaded by earlier versions from external storage (.CandySelfie at its root)
 * into the files dir, once, on a worker thread. Readers of those folders wait for the move.
 */
public class MoveResHelper {
    private static final String SP_NAME = "move_res_pref";
    private static final String KEY_MOVED = "res_moved";
    private static MoveResHelper sInstance = null;

    private final Context mContext;
    /**
     * Released once per instance: on the skip path or when the worker ends.
     */
    private final CountDownLatch mDone = new CountDownLatch(1);
    /**
     * Volatile because isMoveTaskRunnig reads it from other threads.
     */
    private volatile boolean mRunning = false;

    private MoveResHelper(Context context) {
        // The application context, so the long-lived instance holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized MoveResHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MoveResHelper(context);
        }
        return sInstance;
    }

    public synchronized void startMoveRes() {
        final SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Stops a second worker while one runs or after the latch is released, so the move runs at
        // most once per process.
        if (mRunning || mDone.getCount() == 0) {
            return;
        }
        if (sp.getBoolean(KEY_MOVED, false)) {
            mDone.countDown();
            return;
        }
        mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File from = new File(Environment.getExternalStorageDirectory(), WorkDir.RES_DIR);
                    File to = new File(mContext.getFilesDir(), WorkDir.RES_DIR);
                    to.mkdirs();
                    // Null when the source folder is missing or unreadable; moved stays true and
                    // the flag is saved.
                    File[] files = from.listFiles();
                    boolean moved = true;
                    if (files != null) {
                        for (File file : files) {
                            // An entry whose target already exists is left at the source and still
                            // counts as moved.
                            File target = new File(to, file.getName());
                            // A rename fails across filesystems: there the folder is copied, then deleted.
                            if (!target.exists() && !file.renameTo(target)) {
                                // The folder is deleted only after a full copy, and a single
                                // failure keeps moved false for the rest of the loop.
                                moved &= copy(file, target) && FileUtils.deleteDir(file.getPath());
                            }
                        }
                    }
                    // Kept unsaved after a failure, so the next start tries again.
                    if (moved) {
                        sp.edit().putBoolean(KEY_MOVED, true).apply();
                    }
                } finally {
                    // In finally, so waiters are released even if the worker throws.
                    mRunning = false;
                    mDone.countDown();
                }
            }
        }, "MoveRes").start();
    }

    /**
     * Copies the file, or the folder with everything in it; false when any part fails.
     */
    private static boolean copy(File from, File to) {
        if (from.isDirectory()) {
            File[] children = from.listFiles();
            // A folder whose listing fails, or whose target cannot be made, counts as a failure.
            boolean copied = children != null && (to.isDirectory() || to.mkdirs());
            for (int i = 0; copied && i < children.length; i++) {
                copied = copy(children[i], new File(to, children[i].getName()));
            }
            return copied;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at the end of the stream.
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isMoveTaskRunnig() {
        return mRunning;
    }

    /**
     * Returns at once after the move or the skip; without a prior startMoveRes it blocks
     * indefinitely.
     */
    public void waitForMoveWorkDone() throws InterruptedException {
        mDone.await();
    }
}

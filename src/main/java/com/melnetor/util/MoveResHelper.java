/*
 * A process-wide singleton moves, once, the files in a folder on external storage into the folder
 * of the same name under the files dir. A preference flag keeps the move from running again after
 * it has completed once. A one-shot latch opens when the move ends or is found to be done already.
 * waitForMoveWorkDone blocks on that latch until some caller has run startMoveRes.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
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
     * Counted down once per process: when the worker thread ends, or at once when the flag shows
     * an earlier move.
     */
    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile boolean mRunning = false;

    private MoveResHelper(Context context) {
        // Keeps the application context, because the singleton outlives any activity.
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
        // A count of 0 means this process already finished or skipped the move. mRunning stops a
        // second thread from starting while one is working.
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
                    File[] files = from.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            File target = new File(to, file.getName());
                            // A file whose name already exists in the target is left at the source
                            // and never overwrites the target.
                            if (!target.exists()) {
                                file.renameTo(target);
                            }
                        }
                    }
                    sp.edit().putBoolean(KEY_MOVED, true).apply();
                } finally {
                    mRunning = false;
                    // Sits in finally so that waiters are released even when the move throws.
                    mDone.countDown();
                }
            }
        }, "MoveRes").start();
    }

    public boolean isMoveTaskRunnig() {
        return mRunning;
    }

    public void waitForMoveWorkDone() throws InterruptedException {
        mDone.await();
    }
}

/*
 * Stand-in for Google Play services' Task (play-services-tasks is not served as a jar). The
 * stand-ins hand out tasks that have already succeeded: each complete listener added is called
 * once, on the main thread, as the real one calls it; a failure listener is never called.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    public Task() {
    }

    /**
     * Always true; a real Task answers false until it has completed successfully.
     */
    public boolean isSuccessful() {
        return true;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}

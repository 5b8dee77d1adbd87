/*
 * Works like Util.joinThreadSilently except that the interrupt is printed.
 */
package com.lanrovo.camerabase.utils;

public class ThreadUtil {

    /**
     * Waits for the thread to end; an interrupt is swallowed and the wait given up.
     */
    public static void joinThreadSilently(Thread thread) {
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            // The exception has cleared the interrupt status, and it is not set again here.
            e.printStackTrace();
        }
    }
}

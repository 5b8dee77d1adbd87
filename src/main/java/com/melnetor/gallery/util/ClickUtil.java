/*
 * Debounces user actions with two pieces of process-wide state: a lock flag and one shared
 * lastClickTime, all accessed under the class lock. isSave, isStatusReady and both isClickable
 * overloads share the same timestamp, so a pass through any of them restarts the wait for all the
 * others. The lock flag is separate; setLock writes it and isClick reads it.
 */
package com.melnetor.gallery.util;

public class ClickUtil {

    private static boolean isLock = false;
    private static long lastClickTime = 0;

    public static  synchronized boolean isClick() {
        return isLock;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public static synchronized void setLock(Boolean param) {
        isLock = param;
    }

    public static synchronized boolean isSave(){
        long curClickTime = System.currentTimeMillis();
        // The comparison is strict: with the last pass at 0 ms, a call at 1000 ms fails and a call
        // at 1001 ms passes and becomes the new reference time.
        if ((curClickTime - lastClickTime) > 1000) {
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }

    public static synchronized boolean isStatusReady(){
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) > 500) {
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }

    public static synchronized boolean isClickable(){
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) > 1000) {
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }

    public static synchronized boolean isClickable(long clickGap){
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) > clickGap) {
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }
}

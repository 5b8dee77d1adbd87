/*
 * Holds timing thresholds, counters and a finish listener for judging a device; start and destroy
 * do nothing, and setFinishListener only stores the listener.
 */
package com.lanrovo.detect;

import android.content.Context;

public class DetectWatcher {

    private static final String TAG = DetectWatcher.class.getSimpleName();
    private static final int GOOD_TIME_FOR_UPDATE = 20;
    private static final int GOOD_TIME_FOR_DETECT = 200;
    private static final int MAX_COUNT = 50;

    private int mUpdateAverTime = -1;
    private int mDetectAverTime = -1;

    private long mTimeDoFaceDet = 0;

    private OnFinishListener mListener;

    public void start(Context context) {
    }

    int updateCount = 0;
    int detectCount = 0;

    int goodUpdateCount = 0;
    int goodDetectCount = 0;

    /**
     * Always reports true, without measuring anything.
     */
    public boolean isGoodDevices() {
        return true;
    }

    public void destroy() {
    }


    public void setFinishListener(OnFinishListener listener) {
        mListener = listener;
    }

    public interface OnFinishListener {
        void onFinish(boolean isGoodDevices);
    }

}

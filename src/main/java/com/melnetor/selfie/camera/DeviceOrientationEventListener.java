/*
 * Drops readings while orientation is unknown or the activity is gone or finishing. The activity
 * is held only weakly, so this listener never keeps it alive. mOrientation starts at -1, so the
 * first valid reading is always reported.
 */
package com.melnetor.selfie.camera;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * Reports how the device is held, rounded to 0, 90, 180 or 270 degrees, each time that value
 * changes, while the activity is not finishing.
 */
public class DeviceOrientationEventListener extends OrientationEventListener {

    public interface ToOutDeviceOrientationListener {
        void onOrientationChanged(int orientation);
    }

    private final WeakReference<Activity> mActivity;
    private ToOutDeviceOrientationListener mListener;
    /**
     * Last reported quarter turn; -1 until the first report.
     */
    private int mOrientation = -1;

    public DeviceOrientationEventListener(Context appContext, Activity activity) {
        super(appContext);
        mActivity = new WeakReference<Activity>(activity);
    }

    public void setDeviceOrientationListener(ToOutDeviceOrientationListener listener) {
        mListener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Adding 45 rounds to the nearest quarter turn; e.g. 44 → 0, 46 → 90, and 350 → 360 % 360
        // = 0.
        int rounded = ((orientation + 45) / 90 * 90) % 360;
        // Further readings in the same quarter are dropped.
        if (rounded != mOrientation) {
            mOrientation = rounded;
            // The value is recorded even without a listener, so it is not sent later unless it
            // changes again.
            if (mListener != null) {
                mListener.onOrientationChanged(rounded);
            }
        }
    }
}

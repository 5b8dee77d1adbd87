/*
 * Drives the adjust panel's views. showMinorAdjustView picks the help text or the guide from a
 * stored flag. Confirm hands the dragged face to the engine, closes the panel through
 * MakeupActivity and asks the listener to redo the makeup. mFace remembers the last confirmed face
 * so that cancel can restore the marks; initPoints forgets it when a new face comes. The activity
 * must hold all of the panel's views, because the constructor looks them up there.
 */
package com.melnetor.selfie.makeup.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.cydelor.engine.MakeUpEngine;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.FacePointView;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.makeup.MakeupActivity;

/**
 * The makeup screen's "minor adjust" panel (the views inside its minor_adjust_point_view): the
 * face's key points over the picture, zoomed in on the face, to drag onto the eyes and the mouth.
 * Done hands the face to the engine and has the makeup applied again; cancel puts the marks back.
 * A help text shows on the first use, then a short guide.
 */
public class MinorAdjustView implements View.OnClickListener {
    /** AppConfig's flag: the help text is still to be shown. */
    public static final String KEY_HELP_VIEW = "key_makeup_help_view";

    public interface MakeUpListeren {
        void doMakeUp();
    }

    public FacePointView mFactPointView;
    public View mHelpView;
    public View mGuideView;

    private final Activity mActivity;
    private final MakeUpEngine mEngine;
    private final MakeUpListeren mListener;
    /** The face last handed to the engine from here, null while none. */
    private FaceInfo mFace;

    public MinorAdjustView(Activity activity, MakeUpEngine engine, MakeUpListeren listener) {
        mActivity = activity;
        mEngine = engine;
        mListener = listener;
        mFactPointView = (FacePointView) activity.findViewById(R.id.minor_adjust_face_view);
        mHelpView = activity.findViewById(R.id.minor_adjust_help);
        mGuideView = activity.findViewById(R.id.minor_adjust_guide);
        mHelpView.setOnClickListener(this);
        mGuideView.setOnClickListener(this);
        activity.findViewById(R.id.minor_adjust_confirm).setOnClickListener(this);
        activity.findViewById(R.id.minor_adjust_cancel).setOnClickListener(this);
    }

    public void setImage(Bitmap bitmap) {
        mFactPointView.setImageBitmap(bitmap);
    }

    public void showMinorAdjustView() {
        // The flag defaults to true, so the help shows until its first tap writes false.
        boolean help = AppConfig.getInstance().getPreferenceBooleanValue(KEY_HELP_VIEW, true);
        mHelpView.setVisibility(help ? View.VISIBLE : View.GONE);
        mGuideView.setVisibility(help ? View.GONE : View.VISIBLE);
    }

    public void transformToFace() {
        mFactPointView.zoomToFace();
    }

    /**
     * Starts the marks afresh for a newly found or marked face: where a face in the middle of the
     * picture has them, as the engine hands no points back. May run off the main thread.
     */
    public void initPoints() {
        // Cleared on the calling thread, while the view change is posted to the view's thread,
        // since the view may be touched only there.
        mFace = null;
        mFactPointView.post(new Runnable() {
            @Override
            public void run() {
                mFactPointView.setFace(null);
            }
        });
    }

    public void doCancelBtnClick() {
        // Puts back the last confirmed face, or null if none has been confirmed since initPoints,
        // dropping any drags made since.
        mFactPointView.setFace(mFace);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.minor_adjust_help) {
            AppConfig.getInstance().setPreferenceBooleanValue(KEY_HELP_VIEW, false);
            mHelpView.setVisibility(View.GONE);
            mGuideView.setVisibility(View.VISIBLE);
        } else if (id == R.id.minor_adjust_guide) {
            mGuideView.setVisibility(View.GONE);
        } else if (id == R.id.minor_adjust_confirm) {
            FaceInfo face = mFactPointView.getFace();
            // A face whose face field is empty is not kept: mFace and the engine keep the earlier
            // one, yet the makeup still runs again.
            if (face != null && !face.face.isEmpty()) {
                mFace = face;
                mEngine.setFace(face);
            }
            // Closed before doMakeUp, so the panel is gone by the time the makeup starts.
            close();
            mListener.doMakeUp();
        } else if (id == R.id.minor_adjust_cancel) {
            doCancelBtnClick();
            close();
        }
    }

    private void close() {
        // In any other activity the panel stays open.
        if (mActivity instanceof MakeupActivity) {
            ((MakeupActivity) mActivity).closeMinorAdjust();
        }
    }

    public void destory() {
        // Only the bitmap is let go; the click listeners stay set.
        mFactPointView.setImageBitmap(null);
    }
}

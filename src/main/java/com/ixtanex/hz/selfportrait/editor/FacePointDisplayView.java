/*
 * ScaledDisplayView as used by the face tools. showFacePoint only requests a redraw, and refresh
 * returns the display from the original to the edit bitmap. OnFacePointChangeListenter is the
 * callback type for a changed FaceInfo.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;

/**
 * The editor's display as the face tools use it: it can show or hide the face's key points and
 * tells a listener when the face changes. The points come from the native face detector, which
 * the makeup engine's stand-in does not have, so there are none to draw here.
 */
public class FacePointDisplayView extends ScaledDisplayView {

    public interface OnFacePointChangeListenter {
        void onFacePointChange(FaceInfo info);
    }

    public FacePointDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showFacePoint(boolean show) {
        invalidate();
    }

    /** Back to the edit bitmap (after the original was shown) and redrawn. */
    public void refresh() {
        showOriginal(null);
    }
}

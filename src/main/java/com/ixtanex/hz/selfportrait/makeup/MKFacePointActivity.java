/*
 * Feeds FacePointActivity its picture from the shared CommonUtil.mCropBmp and wraps the marked
 * face in the result intent.
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.content.Intent;
import android.graphics.Bitmap;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.melnetor.util.CommonUtil;

/**
 * The makeup screen's face marking: the picture comes in CommonUtil.mCropBmp (the makeup screen
 * owns and frees it) and the face goes back as "mk_face_info".
 */
public class MKFacePointActivity extends FacePointActivity {
    public static final String EXTRA_MK_FACE_INFO = "mk_face_info";

    @Override
    protected Bitmap loadBitmap() {
        Bitmap bitmap = CommonUtil.mCropBmp;
        // A recycled bitmap counts as none, so nothing tries to draw freed pixels.
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    @Override
    protected Intent createResult(FaceInfo face) {
        return new Intent().putExtra(EXTRA_MK_FACE_INFO, face);
    }
}

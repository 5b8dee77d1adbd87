/*
 * Adds a blur-frame mode to the guideline crop. Once the image has loaded, a FrameView holding the
 * source with the first blur frame is laid over the crop container, and two buttons switch which
 * of the two views shows. In blur mode createResult fills a bitmap from the frame view instead of
 * cutting the crop box. CropActivity then scales and saves either result the same way.
 */
package com.cydelor.editor.fixedcrop;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.editor.R;
import com.melnetor.frame.Frame;
import com.melnetor.frame.FrameFactory;
import com.melnetor.frame.view.FrameView;

/**
 * The guideline crop ("guideline_fixed_crop_blur") that can also keep the whole picture: with the
 * blur frame chosen, the result is the picture fitted into the ratio over a blurred copy of
 * itself instead of the crop box.
 */
public class GuidelineFixedCropBlurActivity extends GuidelineFixedCropActivity {
    private FrameView mFrameView;
    private boolean mBlurFrame = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guideline_fixed_crop_blur;
    }

    @Override
    protected void onImageLoaded() {
        super.onImageLoaded();
        // The parent has already closed the activity in this case, so no frame view is built.
        if (sourceBitmap == null) {
            return;
        }
        mFrameView = new FrameView(this);
        mFrameView.asFrameSurface().setImage(sourceBitmap);
        Frame blur = FrameFactory.createBlurFrameList(this).get(0);
        mFrameView.setFrame(blur);
        mFrameView.setVisibility(View.GONE);
        getCropContainer().addView(mFrameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.iv_no_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBlurFrame(false);
            }
        });
        findViewById(R.id.iv_blur_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBlurFrame(true);
            }
        });
        setBlurFrame(false);
    }

    /**
     * Uses mFrameView, so it may run only after onImageLoaded has created it; the buttons that
     * call it are wired only there.
     */
    private void setBlurFrame(boolean blur) {
        mBlurFrame = blur;
        findViewById(R.id.iv_no_frame).setSelected(!blur);
        findViewById(R.id.iv_blur_frame).setSelected(blur);
        cropView.setVisibility(blur ? View.GONE : View.VISIBLE);
        mFrameView.setVisibility(blur ? View.VISIBLE : View.GONE);
    }

    @Override
    protected Bitmap createResult() {
        if (!mBlurFrame) {
            return super.createResult();
        }
        int side = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // The longer source side becomes the longer output side, and the other side comes from
        // integer division. A 3000x2000 source at ratio 4:5 gives 2400x3000; at 16:9 it gives
        // 3000x1687.
        int width = aspectRatioX >= aspectRatioY ? side : side * aspectRatioX / aspectRatioY;
        int height = aspectRatioX >= aspectRatioY ? side * aspectRatioY / aspectRatioX : side;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mFrameView.save(result);
        return result;
    }
}

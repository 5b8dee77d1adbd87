/*
 * Lays out the picture itself for images that are not from the gallery. It fits the image into the
 * view, then places it between a top offset and a bottom menu according to its aspect ratio.
 * Gallery images keep the inherited layout. The result is stored in displayRect and, if a listener
 * is set, passed to it.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;

public class PreviewEditorFilterView extends FilterView {

    public float mAspect = 0.75f;

    public PreviewEditorFilterView(Context context) {
        super(context);
    }

    public PreviewEditorFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmAspect(float mAspect) {
        this.mAspect = mAspect;
    }

    /**
     * Defaults to true, so the custom layout below applies only after setFromGallery(false).
     */
    protected boolean fromGallery = true;

	public void setFromGallery(boolean fromGallery){
		this.fromGallery = fromGallery;
	}

    @Override
    protected boolean updateDisplayRect(boolean setFromFrag) {
        if (fromGallery){
            return super.updateDisplayRect(setFromFrag);
        } else {
            float image_w = mFilterSurface.getImageWidth();
            float image_h = mFilterSurface.getImageHeight();
            int vw = getWidth();
            int vh = getHeight();
            if (image_w == 0 || image_h == 0) return false;
            if (vw == 0 || vh == 0) return false;
            
            // process the image size adjust
            if (!CommonUtil.is43Ratio(mFilterSurface.getAspect())) {
                if (image_w < image_h) {
                    image_w = image_h * mFilterSurface.getAspect();
                } else {
                    image_h = image_w * mFilterSurface.getAspect();
                }
            }
            
            // process the rotation
            if (mFilterSurface.getImageRotation() % 180 == 0) {
                float tmp = image_w;
                image_w = image_h;
                image_h = tmp;
            }
            
            displayRect = new RectF(0, 0, image_h, image_w);
            RectF viewRect = new RectF(0, 0, vw, vh);
            Matrix m = new Matrix();
            // Scales the image rectangle to fit inside the view, keeping its ratio and centering
            // it.
            m.setRectToRect(displayRect, viewRect, Matrix.ScaleToFit.CENTER);
            m.mapRect(displayRect);

            float ratio = displayRect.width() * 1f / displayRect.height();
            // ph is the view height less 118dp, and sy is a 54dp top offset; both are used to
            // place tall and square pictures.
            int ph = vh - DensityUtil.dip2px(context,118);
            int sy = DensityUtil.dip2px(context,54);
            RectF halfRect;

            // Ratios that are neither near 4:3 nor within 0.01 of square keep the centered fit.
            // The exception is tall pictures, which are stretched to full width and placed between
            // sy and ph.
            if(!CommonUtil.isLike43Ratio(ratio) && !(Math.abs(ratio - 1.0) < 0.01)){
                halfRect = null;
                if(image_h > image_w){
                    // center the picture vertically in the space between the top padding and the bottom menu
                    int top = ((int)(ph - vw/ratio) - sy)/2 + sy;
                    displayRect.set(0, top, vw, top + vw/ratio);
                    ratio = -1.0f;
                }
            } else {
                // Pictures near 4:3 and square pictures fill the width down to the bottom menu
                // height. A square picture then shrinks to a vw by vw box that starts at sy.
                halfRect = new RectF(0, 0, vw, getHeight() - AppConfig.getInstance().mBottomMenuHeight);
                displayRect.set(0, 0, vw, getHeight() - AppConfig.getInstance().mBottomMenuHeight);
                if( Math.abs(ratio - 1.0) < 0.01){
                    displayRect.set(0, sy, vw, vw + sy);
                }
            }
            if (previewDisplayRectDoneListener != null) {
                // halfRect is sent only when ratio is exactly 1.0, otherwise displayRect is sent.
                // A near-square ratio such as 1.005 sends displayRect set to the square box.
                previewDisplayRectDoneListener.onSetDisplayRectDone((ratio != 1f)?displayRect:halfRect);
            }
            return true;
        }
    }
    /**
     * Returns screen width over view height from AppConfig, falling back to
     * CommonUtil.getScreenRatio when either value is zero so there is no division by zero.
     */
    private float getFullScreenAspect(){
        if(AppConfig.getInstance().getViewHeight(context) != 0 && AppConfig.getInstance().screenWidth != 0){
            return (float)AppConfig.getInstance().screenWidth * 1f /(float)AppConfig.getInstance().getViewHeight(context);
        }else{
            return CommonUtil.getScreenRatio(context);
        }
    }
}

/*
 * Computes displayRect, the area where the camera preview is drawn. With effects off it uses the
 * unit rect. It returns false and leaves the rect unchanged while the image size or view size is
 * still zero. Otherwise it starts from the image size after rotation. For portrait or square
 * images with cropToFit, it fits the image to the view and reports the result to the listener.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.melnetor.util.DensityUtil;

public class CameraFilterView extends FilterView {
	
	public CameraFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraFilterView(Context context) {
		super(context);
	}
	
	@Override
	protected boolean updateDisplayRect(boolean needReDraw){
		if(!openEffect){
			displayRect = new RectF(0,0,1,1);
			return true;
		}
		int imgW = mFilterSurface.getImageWidth();
		int imgH = mFilterSurface.getImageHeight();
		if(imgW == 0 || imgH == 0){
			return false;
		}
		int w = getWidth();
		int h = getHeight();
		if(w == 0 || h == 0){
			return false;
		}
		int rotation = mFilterSurface.getImageRotation();
		// For 90 or 270 degree rotations, XOR swaps width and height so the rect follows the
		// displayed orientation. For example, 640x480 becomes 480x640.
		if(rotation % 180 != 0){
			imgW = imgW ^ imgH;
			imgH = imgW ^ imgH;
			imgW = imgW ^ imgH;
		}		
		displayRect = new RectF(0, 0, imgW, imgH);
		
		if(cropToFit && imgW <= imgH){
			if(needReDraw){
				// Builds a full-height 3:4 column centred on the view. In a 1080x1920 view, resW
				// is 1440, so the rect runs from -180 to 1260.
				int resW = 3 * h / 4;
				displayRect.set((w - resW) / 2, 0, (w + resW) / 2, h);				
			}else{
				// Removes 111dp from the bottom. resY is the height left after the image is scaled
				// to the view width. If resY is below the 46dp top margin, the image is aligned to
				// the top; otherwise it is aligned to the bottom.
				h = h - DensityUtil.dip2px(context, 111);
				int resY = h - imgH * w / imgW;
				int top  = DensityUtil.dip2px(context, 46);
				if(resY < top){
					displayRect.set(0, 0, w, h - resY);
				}else{
					displayRect.set(0, resY, w, h);
				}
				// Square images are also moved up by one sixth of the view width.
				if(imgW == imgH){
					displayRect.offset(0, -w / 6);
				}
			}
			if(this.previewDisplayRectDoneListener != null){
				this.previewDisplayRectDoneListener.onSetDisplayRectDone(displayRect);
			}
		}
		return true;
	}	
}

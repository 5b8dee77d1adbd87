/*
 * Draws one bitmap through the transform state inherited from TransformDisplay: draw clips to the
 * display rectangle when one is set and paints with the display matrix. mirror swaps in a redrawn
 * bitmap that the size getters and clone then read.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cydelor.common.ui.editor.TransformDisplay;

/**
 * Display the bitmap object
 */
public class BitmapDisplay extends TransformDisplay {
	private Bitmap mBmpDisp = null;
	
	/** Paint object */
	protected Paint paint = null;
	
	/**
	 * Construct
	 * @param context Context object
	 * @param bmpDisp Bitmap object
	 */
	public BitmapDisplay(Context context, Bitmap bmpDisp) {
		super(context);
		
		if (bmpDisp == null) {
			throw new NullPointerException();
		}
		mBmpDisp = bmpDisp;
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}		
	
	@Override
	public void draw(Canvas canvas) {
		// Saving first lets restore drop the clip, so later drawing on this canvas isn't cut.
		canvas.save();
		
		RectF rect = getDisplayRectF();
		if (rect != null) {
			canvas.clipRect(rect);
		}
		
		canvas.drawBitmap(mBmpDisp, getDisplayMatrix(), paint);
		canvas.restore();
	}

	@Override
	public int getDisplayType() {
		return 0;
	}

	@Override
	public void mirror(boolean isHorizental, boolean isVertical) {
		int bitmapWidth = mBmpDisp.getWidth();
		int bitmapHeight = mBmpDisp.getHeight();
		Matrix matrix = new Matrix();
		// Scaling by -1 about the centre keeps pixels in bounds; a 200x100 bitmap pivots at (100,
		// 50).
		matrix.postScale(isVertical ? 
				-1 : 1, 
				isHorizental ? -1 : 1,
				bitmapWidth/2f, 
				bitmapHeight/2f);
		Bitmap mirroredBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mirroredBitmap);
		canvas.drawBitmap(mBmpDisp, matrix, null);
		// The old bitmap is recycled after being drawn, so holders of it must not reuse it.
		mBmpDisp.recycle();
		mBmpDisp = mirroredBitmap;
	}

	@Override
	public int getOriginalWidth() {
		return mBmpDisp.getWidth();
	}

	@Override
	public int getOriginalHeight() {
		return mBmpDisp.getHeight();
	}

	@Override
	public int getTextWidth() {
		return getOriginalWidth();
	}

	@Override
	public int getTextHeight() {
		return getOriginalHeight();
	}

	@Override
	public BitmapDisplay clone() {
		// The clone owns a separate bitmap, so mirroring one cannot recycle the other's.
		BitmapDisplay display = new BitmapDisplay(getContext(), mBmpDisp.copy(Bitmap.Config.ARGB_8888, true));
		// Carry the transform state over to the copy
		copyState(this, display);
		return display;
	}

}

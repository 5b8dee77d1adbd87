/*
 * Paints strokes into an off-screen bitmap that starts as drawBmp scaled by scaleFactor, with a
 * shader that tiles mPaintBmp, so each stroke reveals that pattern, such as the mosaic setThumb
 * builds. A touch builds a Path: down starts it, moves add smoothed curves, and up draws it into
 * mBitmap and records it with its Paint in mPathList. While a finger is down, onDraw shows the
 * stored bitmap plus the live path. reset, undo, clear, initLastRecord and setThumb rebuild the
 * bitmap from drawBmp and replay the recorded paths. setThumb must run before the first stroke,
 * since drawing needs mPaintBmp.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class SketchView extends View {

	public static final float DEFAULT_PAINT_WIDTH = 6f;
	/**
	 * mOrginBmp keeps the first mBitmap; reset swaps in a new bitmap, so later strokes do not
	 * reach it.
	 */
	private Bitmap  mDrawBmp, mBitmap, mOrginBmp, mPaintBmp;
	private Canvas  mCanvas;
	private Path    mPath;
	private Paint   mBitmapPaint;
	private Paint   mPaint;
	private float   mX, mY;
	/**
	 * Moves under 4 px on both axes add no segment.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private UmFunc.DrawPath mDrawPath;
	
	private int width;
	private int height;
	private List<UmFunc.DrawPath> mPathList;
	private OnSketchTouchListener touchListener;
	/**
	 * Reapplied on every rebuild so the base image keeps the same scale.
	 */
	private Matrix mDrawnMatrix;
	
	public List<UmFunc.DrawPath> getmPathList() {
	    return mPathList;
	}
	
	public interface OnSketchTouchListener {
		public void onTouch(float x, float y);
	}

	public SketchView(Context c, int width, int height, Bitmap drawBmp, float scaleFactor) {
		super(c);
		this.width = width;
		this.height = height;
		this.mDrawBmp = drawBmp;
		mBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mDrawnMatrix = new Matrix();
		mDrawnMatrix.setScale(scaleFactor, scaleFactor);
		mCanvas.drawBitmap(mDrawBmp, mDrawnMatrix, null);
		mOrginBmp = mBitmap;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		initPaint();
		// Initial stroke width is 24, not DEFAULT_PAINT_WIDTH.
		mPaint.setStrokeWidth(24);
		mPathList = new ArrayList<UmFunc.DrawPath>();
	}
	
	public Bitmap getmBitmap() {
        return mBitmap;
    }

    @Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		// mPath is non-null only between a down and its up.
		if (mPath != null) {
			BitmapShader bs = new BitmapShader(mPaintBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			mPaint.setShader(bs);
			canvas.drawPath(mPath, mPaint);
		}
	}
    
    private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
    }
    
	private void touchDown(float x, float y) {
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void touchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(mY - y);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Curves to the midpoint with the previous point as control, e.g. from (0,0) to (10,0)
			// ends at (5,0), which smooths the line.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}
	
	private void touchUp() {
		// Ends at the last accepted point, not at the release position.
		mPath.lineTo(mX, mY);
		BitmapShader bs = new BitmapShader(mPaintBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mPaint.setShader(bs);
		mCanvas.drawPath(mPath, mPaint);
		// Records the DrawPath made on down; its paint is the shared mPaint, so these paths change
		// with it.
		mPathList.add(mDrawPath);
		// Nulling it stops onDraw from drawing the live path.
		mPath = null;
	}
	
	public void setPaintWidth(float width) {
		int color = mPaint.getColor();
		// A new Paint rather than editing the old one, so recorded strokes keep their width on
		// replay; only the color carries over.
		initPaint();
		mPaint.setStrokeWidth(width);
		mPaint.setColor(color);
	}
	
	public float getPaintWidth() {
		return mPaint.getStrokeWidth();
	}
	
	public List<UmFunc.DrawPath> getPathList() {
	    return mPathList;
	}
	
	public void setPathList(List<UmFunc.DrawPath> recordList) {
	    mPathList = recordList;
	}

    public void initLastRecord() {
        reset();
        if (mPathList ==null || mPathList.isEmpty()) {
            return;
        }
        for (UmFunc.DrawPath pathRecord : mPathList) {
            mCanvas.drawPath(pathRecord.path, pathRecord.paint);
        }
        invalidate();
    }

    public void reset() {
        // A new bitmap each time, so a bitmap returned earlier by getmBitmap keeps its old
        // content.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);
        mCanvas.drawBitmap(mDrawBmp, mDrawnMatrix, null);
        invalidate();
    }
	
    public void clear() {
       reset();
       mPathList.clear();
    }
    
    public void undo() {
        reset();
        // Drops the newest stroke and replays the rest; with an empty list only the reset happens.
        if (mPathList != null && mPathList.size() > 0) {
            mPathList.remove(mPathList.size() - 1);
            for (UmFunc.DrawPath pathRecord : mPathList) {
                mCanvas.drawPath(pathRecord.path, pathRecord.paint);
            }
            invalidate();
        }
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (touchListener != null) {
			touchListener.onTouch(x, y);
		}
		// Raw action codes, so second-finger down and up events match no case.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath = new Path();
			mDrawPath = new UmFunc.DrawPath();
			mDrawPath.path = mPath;
			mDrawPath.paint = mPaint;
			touchDown(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touchUp();
			invalidate();
			break;
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	/**
	 * Different parameter type from View.setOnTouchListener; the listener gets the coordinates of
	 * every event before stroke handling.
	 */
	public void setOnTouchListener(OnSketchTouchListener listener) {
		touchListener = listener;
	}
	
	public void setThumb(Bitmap paintThumbStyle, Bitmap color) {
	    // With no style bitmap, the brush becomes a mosaic built from mOrginBmp, with color passed
	    // when given.
	    if (paintThumbStyle == null) {
	        if (color == null) {
	            mPaintBmp = BitmapUtil.makeMosaicBitmap(mOrginBmp, null);
	        } else {
	            mPaintBmp = BitmapUtil.makeMosaicBitmap(mOrginBmp, color);
	        }
	    } else {
	        mPaintBmp = paintThumbStyle;
	    }
	    reset();
	    if (mPathList == null || mPathList.size() <=0) {
	        return;
	    }
	    for (UmFunc.DrawPath pathRecord : mPathList) {
	        // Replays every stroke with the new pattern, so past strokes change too.
	        BitmapShader bs = new BitmapShader(mPaintBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        pathRecord.paint.setShader(bs);
	        mCanvas.drawPath(pathRecord.path, pathRecord.paint);
	    }
	    invalidate();
    }
	
}

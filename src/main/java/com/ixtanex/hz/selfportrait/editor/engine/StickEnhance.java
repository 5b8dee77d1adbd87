/*
 * Draws and hit-tests the editing frame around a transformable sticker: a white border, four
 * edge-midpoint stretch handles, and corner buttons for the main control, delete, copy and mirror.
 * The sticker's local rectangle is kept as point arrays that the caller's Matrix maps to screen
 * space. initEnhanceControl must run before any drawing or mapping, because it builds those arrays
 * and the handle matrices; setFunBitmaps should come before it so the buttons get their first
 * positions. On each frame the caller maps the points with ensureScaleBmpPosition and then calls
 * drawFunctionBitmap. During a drag, the isPointIn* tests latch which handle was hit, a
 * handle*ScaleEvent method stretches the matrix with each move, and ensureWidgetSize then clamps
 * the result.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.melnetor.faceeditor.R;
import com.melnetor.util.DensityUtil;

public class StickEnhance {

	/**
	 * Eleven local points as x,y pairs: top, right, bottom and left edge midpoints at 0–7, scratch
	 * for the mapped current and previous touch at 8–11, then the top-left, bottom-left,
	 * bottom-right and top-right corners at 12–19, and the centre at 20–21. mScaleDst holds the
	 * same points after mapping.
	 */
	private float[] mScaleSrc = new float[22];
	private float[] mScaleDst = new float[22];

	/**
	 * Scratch pairs for the touch points: screen coordinates before inverse mapping, local
	 * coordinates after it.
	 */
	private float[] eventTempSrc = new float[4];
	private float[] eventTempDst = new float[4];

	private float maxSize;
	private float minSize;

	/**
	 * Corners in the order bottom-right, top-right, top-left, bottom-left; each button is anchored
	 * to one of them.
	 */
	private float[] mPtsSrc = new float[8];
	private float[] mPtsDst = new float[8];

	/**
	 * Four border segments in the pairs drawLines expects: right edge, left edge, bottom edge and
	 * top edge.
	 */
	private float[] mLinSrc = new float[16];
	private float[] mLinDst = new float[16];

	/**
	 * Accumulated sticker rotation in degrees, kept within ±360 by calculateRotation; handle
	 * events undo it to stretch along the sticker's own axes.
	 */
	private double rotation = 0;
	/**
	 * Raise by 180 whenever a stretch flips the sticker, so the handle icons turn with the flipped
	 * axis: rightRotation for the left/right pair, topRotation for the top/bottom pair.
	 */
	private double rightRotation = 0.0D;
	private double topRotation = 0.0D;

	/**
	 * Latched by the isPointIn* tests and cleared together by resetScaleTouchFlag;
	 * ensureWidgetSize reads the scale flags to know which edge was dragged.
	 */
	private boolean mTouchBottomScale = false;
	private boolean mTouchTopScale = false;
	private boolean mTouchLeftScale = false;
	private boolean mTouchRightScale = false;
	private boolean mTouchDisp = false;
	private boolean mTouchCtrl = false;
	private boolean mTouchDel = false;
	private boolean mTouchCpy = false;
	private boolean mTouchMir = false;

	private Bitmap mBmpCtrl = null;
	/**
	 * Top-left draw position of the control button, in coordinates divided by superScale.
	 */
	private float mCtrlX = 0.0F;
	private float mCtrlY = 0.0F;

	private Bitmap mBmpDel = null;
	private float mDelX = 0.0F;
	private float mDelY = 0.0F;

	private Bitmap mBmpCpy = null;
	private float mCpyX = 0.0F;
	private float mCpyY = 0.0F;

	private Bitmap mBmpMir = null;
	private float mMirX = 0.0F;
	private float mMirY = 0.0F;

	private Bitmap mBmpTopScale = null;
	private Bitmap mBmpLeftScale = null;
	private Bitmap mBmpRightScale = null;
	private Bitmap mBmpBottomScale = null;
	private Matrix mMatrixRightScale;
	private Matrix mMatrixBottomScale;
	private Matrix mMatrixLeftScale;
	private Matrix mMatrixTopScale;
	private float mBottomScaleX = 0.0F;
	private float mBottomScaleY = 0.0F;
	/**
	 * Whether the finger has crossed to the far side of the opposite edge; each handle event sets
	 * its own flag and clears the opposite one.
	 */
	private boolean mBottomReflect = false;
	private float mTopScaleX = 0.0F;
	private float mTopScaleY = 0.0F;
	private boolean mTopReflect = false;
	private float mLeftScaleX = 0.0F;
	private float mLeftScaleY = 0.0F;
	private boolean mLeftReflect = false;
	private float mRightScaleX = 0.0F;
	private float mRightScaleY = 0.0F;
	private boolean mRightReflect = false;

	private Matrix mMatrixCtrl;
	private Matrix mMatrixDel;
	private Matrix mMatrixCopy;
	private Matrix mMatrixMir;

	/**
	 * Receives the inverse of the caller's matrix so touch points can be taken back to local
	 * coordinates.
	 */
	private Matrix temp = new Matrix();

	private Context mContext = null;
	/**
	 * Extra touch slop around every button, 10 dp converted to pixels.
	 */
	private int mTouchThrhlf = 0;
	private static final int TOUCH_THRHLD = 10;

	private Paint mBorderPaint = null;
	private boolean mbShowBorder = false;
	private boolean mbShowThmb = false;

	/**
	 * Callbacks for taps on the sticker's buttons; all notify methods do nothing while no listener
	 * is set.
	 */
	public interface OnButtonClickListener {
		void onWidgetClick(CtrlTransWidget widget);

		void onCopyClick(CtrlTransWidget widget);

		void onDeleteClick(CtrlTransWidget widget);
	}

	protected OnButtonClickListener listener = null;

	protected void notifyWidgetClick(CtrlTransWidget widget) {
		if (listener != null) {
			listener.onWidgetClick(widget);
		}
	}

	protected void notifyCopyClick(CtrlTransWidget widget) {
		if (listener != null) {
			listener.onCopyClick(widget);
		}
	}

	protected void notifyDeleteClick(CtrlTransWidget widget) {
		if (listener != null) {
			listener.onDeleteClick(widget);
		}
	}

	protected void setListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	public StickEnhance(Context context) {
		mContext = context;
		initTools();
	}

	/**
	 * Any of these may be null; each null button is skipped when drawing and in hit tests.
	 */
	public void setFunBitmaps(Bitmap ctrl, Bitmap del, Bitmap cpy, Bitmap mir) {
		mBmpCtrl = ctrl;
		mBmpDel = del;
		mBmpCpy = cpy;
		mBmpMir = mir;
	}

	private void initTools() {
		// Turns the dp threshold into pixels for the current display density.
		mTouchThrhlf = DensityUtil.dip2px(mContext, TOUCH_THRHLD);

		mBorderPaint = new Paint();
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3);
		mBorderPaint.setAntiAlias(true);
	}

	/**
	 * Builds the local geometry for a sticker of the given size and decodes the four
	 * stretch-handle icons. The handle and button matrices are created only here, so drawing
	 * before this call would dereference null matrices.
	 */
	public void initEnhanceControl(float width, float height) {
		mScaleSrc[0] = width / 2;
		mScaleSrc[1] = 0;
		mScaleSrc[2] = width;
		mScaleSrc[3] = height / 2;
		mScaleSrc[4] = width / 2;
		mScaleSrc[5] = height;
		mScaleSrc[6] = 0;
		mScaleSrc[7] = height / 2;
		// Slots 8–11 are the touch scratch; the handle events overwrite them with every move.
		mScaleSrc[8] = 0.0F;
		mScaleSrc[9] = 0.0F;
		mScaleSrc[10] = 0.0F;
		mScaleSrc[11] = 0.0F;
		mScaleSrc[12] = 0.0F;
		mScaleSrc[13] = 0.0F;
		mScaleSrc[14] = 0.0F;
		mScaleSrc[15] = height;
		mScaleSrc[16] = width;
		mScaleSrc[17] = height;
		mScaleSrc[18] = width;
		mScaleSrc[19] = 0.0F;
		mScaleSrc[20] = width / 2;
		mScaleSrc[21] = height / 2;

		mBmpBottomScale = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.icon_sticks_scale_bottom);
		mBmpTopScale = BitmapFactory.decodeResource(mContext.getResources() ,
				R.drawable.icon_sticks_scale_up);
		mBmpLeftScale = BitmapFactory.decodeResource(mContext.getResources() ,
				R.drawable.icon_sticks_scale_left);
		mBmpRightScale = BitmapFactory.decodeResource(mContext.getResources() ,
				R.drawable.icon_sticks_scale_right);
		mMatrixRightScale = new Matrix();
		mMatrixBottomScale = new Matrix();
		mMatrixLeftScale = new Matrix();
		mMatrixTopScale = new Matrix();

		mMatrixCopy = new Matrix();
		mMatrixDel = new Matrix();
		mMatrixCtrl = new Matrix();
		mMatrixMir = new Matrix();

		// Limits span half to twice the starting width.
		minSize = (width / 2);
		maxSize = (width * 2);

		// Provisional positions before any matrix is applied: the control is centred on the
		// bottom-right corner, and the other buttons on the origin.
		if (mBmpCtrl != null) {
			mCtrlX = width - mBmpCtrl.getWidth() / 2.0F;
			mCtrlY = height - mBmpCtrl.getHeight() / 2.0F;
		}

		if (mBmpDel != null) {
			mDelX = -mBmpDel.getWidth() / 2.0F;
			mDelY = -mBmpDel.getHeight() / 2.0F;
		}

		if (mBmpCpy != null) {
			mCpyX = -mBmpCpy.getWidth() / 2.0F;
			mCpyY = -mBmpCpy.getHeight() / 2.0F;
		}

		if (mBmpMir != null) {
			mMirX = -mBmpMir.getWidth() / 2.0F;
			mMirY = -mBmpMir.getHeight() / 2.0F;
		}

		mPtsSrc[0] = width;
		mPtsSrc[1] = height;
		mPtsSrc[2] = width;
		mPtsSrc[3] = 0F;
		mPtsSrc[4] = 0F;
		mPtsSrc[5] = 0F;
		mPtsSrc[6] = 0F;
		mPtsSrc[7] = height;

		// Each corner is reused as the end of two border segments, closing the outline.
		mLinSrc[0] = mLinSrc[8] = mPtsSrc[0];
		mLinSrc[1] = mLinSrc[9] = mPtsSrc[1];
		mLinSrc[2] = mLinSrc[14] = mPtsSrc[2];
		mLinSrc[3] = mLinSrc[15] = mPtsSrc[3];
		mLinSrc[4] = mLinSrc[12] = mPtsSrc[4];
		mLinSrc[5] = mLinSrc[13] = mPtsSrc[5];
		mLinSrc[6] = mLinSrc[10] = mPtsSrc[6];
		mLinSrc[7] = mLinSrc[11] = mPtsSrc[7];
	}

	/**
	 * Hides or shows the buttons and handles and the border separately; with both off,
	 * drawFunctionBitmap draws nothing.
	 */
	public void showCtrl(boolean flagThrm, boolean flagBorder) {
		mbShowThmb = flagThrm;
		mbShowBorder = flagBorder;
	}

	/**
	 * Refreshes all three mapped arrays from the caller's current matrix.
	 */
	public void mapScaleDst(Matrix matrix) {
		matrix.mapPoints(mScaleDst, mScaleSrc);
		matrix.mapPoints(mPtsDst, mPtsSrc);
		matrix.mapPoints(mLinDst, mLinSrc);
	}

	public void mapLinDst(Matrix matrix) {
		matrix.mapPoints(mLinDst, mLinSrc);
	}

	/**
	 * Maps the geometry and then offsets each icon by half its size so it is centred on its
	 * anchor. Example: with superScale 2, a 40 px icon is drawn 20 units wide, so the offset is 40
	 * / 2 / 2 = 10.
	 */
	public void ensureScaleBmpPosition(Matrix matrix) {
		mapScaleDst(matrix);

		if (mBmpBottomScale != null) {
			mBottomScaleX = mScaleDst[4] - mBmpBottomScale.getWidth() / superScale / 2;
			mBottomScaleY = mScaleDst[5] - mBmpBottomScale.getHeight() / superScale / 2;
		}
		if (mBmpTopScale != null) {
			mTopScaleX = mScaleDst[0] - mBmpTopScale.getWidth() / superScale / 2;
			mTopScaleY = mScaleDst[1] - mBmpTopScale.getHeight() / superScale / 2;
		}
		if (mBmpLeftScale != null) {
			mLeftScaleX = mScaleDst[6] - mBmpLeftScale.getWidth() / superScale / 2;
			mLeftScaleY = mScaleDst[7] - mBmpLeftScale.getHeight() / superScale / 2;
		}
		if (mBmpRightScale != null) {
			mRightScaleX = mScaleDst[2] - mBmpRightScale.getWidth() / superScale / 2;
			mRightScaleY = mScaleDst[3] - mBmpRightScale.getHeight() / superScale / 2;
		}

		// The control button sits on the bottom-right corner, delete on the top-left.
		mCtrlX = mPtsDst[0];
		mCtrlY = mPtsDst[1];

		if (mBmpCtrl != null) {
			mCtrlX -= mBmpCtrl.getWidth() / superScale / 2;
			mCtrlY -= mBmpCtrl.getHeight() / superScale / 2;
		}

		if (mBmpDel != null) {
			mDelX = mPtsDst[4];
			mDelY = mPtsDst[5];
			mDelX -= mBmpDel.getWidth() / superScale / 2;
			mDelY -= mBmpDel.getHeight() / superScale / 2;
		}
		// Copy and mirror share the top-right corner. Mirror is repositioned only when there is no
		// copy bitmap.
		if (mBmpCpy != null) {
			mCpyX = mPtsDst[2];
			mCpyY = mPtsDst[3];
			mCpyX -= mBmpCpy.getWidth() / superScale / 2;
			mCpyY -= mBmpCpy.getHeight() / superScale / 2;
		} else {
			if (mBmpMir != null) {
				mMirX = mPtsDst[2];
				mMirY = mPtsDst[3];
				mMirX -= mBmpMir.getWidth() / superScale / 2;
				mMirY -= mBmpMir.getHeight() / superScale / 2;
			}
		}
	}

	/**
	 * The hit box is the icon's rectangle grown by mTouchThrhlf on every side. When the icon is
	 * missing or the buttons are hidden, it returns false but leaves the stored flag as it was.
	 */
	public boolean isPointInBottomScale(float x, float y) {
		if ((mBmpBottomScale != null && mbShowThmb)) {
			if (x > mBottomScaleX - mTouchThrhlf
					&& x < (mBottomScaleX + mBmpBottomScale.getWidth() + mTouchThrhlf)
					&& y > mBottomScaleY - mTouchThrhlf
					&& y < mBottomScaleY + mBmpBottomScale.getHeight() + mTouchThrhlf) {
				mTouchBottomScale = true;
			} else {
				mTouchBottomScale = false;
			}
		} else {
			return false;
		}
		return mTouchBottomScale;
	}

	public boolean isPointInTopScale(float x, float y) {
		if ((mBmpTopScale != null && mbShowThmb)) {
			if (x > mTopScaleX - mTouchThrhlf
					&& x < mTopScaleX + mBmpTopScale.getWidth() + mTouchThrhlf
					&& y > mTopScaleY - mTouchThrhlf
					&& y < mTopScaleY + mBmpTopScale.getHeight() + mTouchThrhlf) {
				mTouchTopScale = true;
			} else {
				mTouchTopScale = false;
			}
		} else {
			return false;
		}

		return mTouchTopScale;
	}

	public boolean isPointInLeftScale(float x, float y) {
		if ((mBmpLeftScale != null && mbShowThmb)) {
			if (x > mLeftScaleX - mTouchThrhlf
					&& x < mLeftScaleX + mBmpLeftScale.getWidth() + mTouchThrhlf
					&& y > mLeftScaleY - mTouchThrhlf
					&& y < mLeftScaleY + mBmpLeftScale.getHeight() + mTouchThrhlf) {
				mTouchLeftScale = true;
			} else {
				mTouchLeftScale = false;
			}
		} else {
			return false;
		}

		return mTouchLeftScale;
	}

	public boolean isPointInRightScale(float x, float y) {
		if ((mBmpRightScale != null && mbShowThmb)) {
			if (x > mRightScaleX - mTouchThrhlf
					&& x < mRightScaleX + mBmpRightScale.getWidth()
							+ mTouchThrhlf
					&& y > mRightScaleY - mTouchThrhlf
					&& y < mRightScaleY + mBmpRightScale.getHeight()
							+ mTouchThrhlf) {
				mTouchRightScale = true;
			} else {
				mTouchRightScale = false;
			}
		} else {
			return false;
		}

		return mTouchRightScale;
	}

	/**
	 * Stored positions are divided by superScale, so they are multiplied back here before the
	 * comparison with the touch point.
	 */
	protected boolean isPointInCtrl(float x, float y) {
		if ((mBmpCtrl != null && mbShowThmb)) {
			if (x > mCtrlX * superScale - mTouchThrhlf
					&& x < mCtrlX * superScale + mBmpCtrl.getWidth()
							+ mTouchThrhlf
					&& y > mCtrlY * superScale - mTouchThrhlf
					&& y < mCtrlY * superScale + mBmpCtrl.getHeight()
							+ mTouchThrhlf) {
				mTouchCtrl = true;
			} else {
				mTouchCtrl = false;
			}
		} else {
			return false;
		}

		return mTouchCtrl;
	}

	protected boolean isPointInDel(float x, float y) {
		if ((mBmpDel != null && mbShowThmb)) {
			if (x > mDelX * superScale - mTouchThrhlf
					&& x < mDelX * superScale + mBmpDel.getWidth()
							+ mTouchThrhlf
					&& y > mDelY * superScale - mTouchThrhlf
					&& y < mDelY * superScale + mBmpDel.getHeight()
							+ mTouchThrhlf) {
				mTouchDel = true;
			} else {
				mTouchDel = false;
			}
		} else {
			return false;
		}

		return mTouchDel;
	}

	protected boolean isPointInCpy(float x, float y) {
		if ((mBmpCpy != null && mbShowThmb)) {
			if (x > mCpyX * superScale - mTouchThrhlf
					&& x < mCpyX * superScale + mBmpCpy.getWidth()
							+ mTouchThrhlf
					&& y > mCpyY * superScale - mTouchThrhlf
					&& y < mCpyY * superScale + mBmpCpy.getHeight()
							+ mTouchThrhlf) {
				mTouchCpy = true;
			} else {
				mTouchCpy = false;
			}
		} else {
			return false;
		}

		return mTouchCpy;
	}

	protected boolean isPointInMir(float x, float y) {
		if ((mBmpMir != null && mbShowThmb)) {
			if (x > mMirX * superScale - mTouchThrhlf
					&& x < mMirX * superScale + mBmpMir.getWidth() + mTouchThrhlf
					&& y > mMirY * superScale - mTouchThrhlf
					&& y < mMirY * superScale + mBmpMir.getHeight() + mTouchThrhlf) {
				mTouchMir = true;
			} else {
				mTouchMir = false;
			}
		} else {
			return false;
		}

		return mTouchMir;
	}

	/**
	 * Ratio of the finger's new to previous distance from the fixed top midpoint, measured along
	 * the unrotated y axis. Example: top at 100, previous 300, now 360 gives 260 / 200 = 1.3. A
	 * negative result means the finger crossed the top edge.
	 */
	public float getBottomScale(float y, float py) {
		float scale = 0.0F;
		scale = (y - mScaleDst[1]) / (py - mScaleDst[1]);
		return scale;
	}

	/**
	 * Mirror of getBottomScale, measured from the bottom midpoint, which stays fixed.
	 */
	public float getTopScale(float y, float ty) {
		float scale = 0.0F;
		scale = (y - mScaleDst[5]) / (ty - mScaleDst[5]);
		return scale;
	}

	/**
	 * The x-axis version for the left handle, measured from the right midpoint, which stays fixed.
	 */
	public float getLeftScale(float x, float lx) {
		float scale = 0.0F;
		scale = (x - mScaleDst[2]) / (lx - mScaleDst[2]);
		return scale;
	}

	/**
	 * The x-axis version for the right handle, measured from the left midpoint, which stays fixed.
	 */
	public float getRightScale(float x, float rx) {
		float scale = 0.0F;
		scale = (x - mScaleDst[6]) / (rx - mScaleDst[6]);
		return scale;
	}

	/**
	 * Wraps at most once per call. Example: 350 + 20 = 370 becomes 10.
	 */
	public void calculateRotation(double angle) {
		rotation += angle;
		if (rotation > 360) {
			rotation = rotation - 360.0D;
		}
		if (rotation < -360) {
			rotation = rotation + 360.0D;
		}
	}

	public void drawFunctionBitmap(Canvas canvas) {

		if(!mbShowThmb && !mbShowBorder) {
			return;
		}

		// When the canvas is zoomed by superScale above 1, icons and the border are scaled by its
		// inverse so they keep their on-screen size. Example: superScale 2 gives 0.5.
		if (superScale > defaultScale) {
			defaultScale /= superScale;
		}

		// setScale replaces each matrix, so the postTranslate and postRotate calls below do not
		// build up across frames.
		mMatrixBottomScale.setScale(defaultScale, defaultScale);
		mMatrixTopScale.setScale(defaultScale, defaultScale);
		mMatrixLeftScale.setScale(defaultScale, defaultScale);
		mMatrixRightScale.setScale(defaultScale, defaultScale);
		mMatrixCtrl.setScale(defaultScale, defaultScale);
		mMatrixDel.setScale(defaultScale, defaultScale);
		mMatrixCopy.setScale(defaultScale, defaultScale);
		mMatrixMir.setScale(defaultScale, defaultScale);

		mBorderPaint.setStrokeWidth(3 * defaultScale);
		// Reset so the next frame divides from 1 again instead of compounding the division.
		defaultScale = 1.0F;

		if (mbShowBorder) {
			canvas.drawLines(mLinDst, mBorderPaint);
		}

		if (mbShowThmb) {
			if (mBmpCtrl != null) {
				mMatrixCtrl.postTranslate(mCtrlX, mCtrlY);
				canvas.drawBitmap(mBmpCtrl, mMatrixCtrl, null);
			}
			if (mBmpDel != null) {
				mMatrixDel.postTranslate(mDelX, mDelY);
				canvas.drawBitmap(mBmpDel, mMatrixDel, null);
			}
			if (mBmpCpy != null) {
				mMatrixCopy.postTranslate(mCpyX, mCpyY);
				canvas.drawBitmap(mBmpCpy, mMatrixCopy, null);
			}
			if (mBmpMir != null) {
				mMatrixMir.postTranslate(mMirX, mMirY);
				canvas.drawBitmap(mBmpMir, mMatrixMir, null);
			}
		}

		if (mbShowThmb) {
			// A stretch handle is drawn only when both icons of its pair exist. Each icon is
			// rotated about its own midpoint anchor by the sticker's rotation plus the pair's flip
			// angle.
			if (mBmpBottomScale != null && mBmpTopScale != null) {
				mMatrixTopScale.postTranslate(mTopScaleX, mTopScaleY);
				mMatrixTopScale.postRotate((float) (rotation + topRotation),
						mScaleDst[0], mScaleDst[1]);
				mMatrixBottomScale.postTranslate(mBottomScaleX, mBottomScaleY);
				mMatrixBottomScale.postRotate(
						(float) (rotation + topRotation), mScaleDst[4],
						mScaleDst[5]);
				canvas.drawBitmap(mBmpBottomScale, mMatrixBottomScale, null);
				canvas.drawBitmap(mBmpTopScale, mMatrixTopScale, null);
			}
			if (mBmpRightScale != null && mBmpLeftScale != null) {
				mMatrixRightScale.postTranslate(mRightScaleX, mRightScaleY);
				mMatrixRightScale.postRotate(
						(float) (rotation + rightRotation), mScaleDst[2],
						mScaleDst[3]);
				mMatrixLeftScale.postTranslate(mLeftScaleX, mLeftScaleY);
				mMatrixLeftScale.postRotate(
						(float) (rotation + rightRotation), mScaleDst[6],
						mScaleDst[7]);
				canvas.drawBitmap(mBmpLeftScale, mMatrixLeftScale, null);
				canvas.drawBitmap(mBmpRightScale, mMatrixRightScale, null);
			}
		}
	}

	/**
	 * Stretches the matrix in place along the sticker's height, keeping the top edge fixed, and
	 * returns the same matrix. The current and previous touch points go to local coordinates
	 * through the inverse, and the sticker is rotated upright about the top midpoint. Both points
	 * are mapped again so their y difference lies along the height axis. The matrix is then
	 * scaled, rotated back, and mScaleDst is refreshed for the next move.
	 */
	public Matrix handleBottomScaleEvent(MotionEvent e, float mPreX,
			float mPreY, Matrix matrix) {
		float scale = 0.0F;
		mBottomReflect = false;
		// The finger is above the fixed top midpoint in screen coordinates.
		mBottomReflect = e.getY() < mScaleDst[1];
		if (mBottomReflect) {
			mTopReflect = false;
		}
		eventTempSrc[0] = e.getX();
		eventTempSrc[1] = e.getY();
		eventTempSrc[2] = mPreX;
		eventTempSrc[3] = mPreY;
		matrix.invert(temp);
		temp.mapPoints(eventTempDst, eventTempSrc);
		mScaleSrc[8] = eventTempDst[0];
		mScaleSrc[9] = eventTempDst[1];
		mScaleSrc[10] = eventTempDst[2];
		mScaleSrc[11] = eventTempDst[3];

		// The pivot is the fixed midpoint, so undoing the rotation does not move it, and the
		// values in mScaleDst[0..1] stay valid for the scale below.
		matrix.postRotate((float) (-rotation), mScaleDst[0], mScaleDst[1]);
		matrix.mapPoints(mScaleDst, mScaleSrc);

		scale = getBottomScale(mScaleDst[9], mScaleDst[11]);

		// A negative ratio turns the sticker over, so the icons of this handle pair are turned
		// half a turn to match.
		if (scale < 0) {
			topRotation = topRotation + 180.0D;
		}

		matrix.postScale(1.0F, scale, mScaleDst[0], mScaleDst[1]);

		matrix.postRotate((float) (rotation), mScaleDst[0], mScaleDst[1]);

		// Remaps so later hit tests and ratios see the stretched geometry.
		matrix.mapPoints(mScaleDst, mScaleSrc);

		return matrix;
	}

	/**
	 * Same steps as handleBottomScaleEvent, but the bottom midpoint stays fixed and the finger
	 * counts as reflected below it.
	 */
	public Matrix handleTopScaleEvent(MotionEvent e, float mPreX, float mPreY,
			Matrix matrix) {
		float scale = 0.0F;
		mTopReflect = false;

		mTopReflect = e.getY() > mScaleDst[5];

		if (mTopReflect) {
			mBottomReflect = false;
		}

		eventTempSrc[0] = e.getX();
		eventTempSrc[1] = e.getY();
		eventTempSrc[2] = mPreX;
		eventTempSrc[3] = mPreY;
		matrix.invert(temp);
		temp.mapPoints(eventTempDst, eventTempSrc);
		mScaleSrc[8] = eventTempDst[0];
		mScaleSrc[9] = eventTempDst[1];
		mScaleSrc[10] = eventTempDst[2];
		mScaleSrc[11] = eventTempDst[3];

		matrix.postRotate((float) (-rotation), mScaleDst[4], mScaleDst[5]);
		matrix.mapPoints(mScaleDst, mScaleSrc);

		scale = getTopScale(mScaleDst[9], mScaleDst[11]);

		if (scale < 0) {
			topRotation = topRotation + 180.0D;
		}

		matrix.postScale(1.0F, scale, mScaleDst[4], mScaleDst[5]);

		matrix.postRotate((float) (rotation), mScaleDst[4], mScaleDst[5]);

		matrix.mapPoints(mScaleDst, mScaleSrc);

		return matrix;
	}

	/**
	 * Horizontal version: the right midpoint stays fixed, x coordinates give the ratio, and a flip
	 * turns the left/right icons.
	 */
	public Matrix handleLeftScaleEvent(MotionEvent e, float mPreX, float mPreY,
			Matrix matrix) {
		float scale = 0.0F;
		mLeftReflect = false;
		mLeftReflect = e.getX() > mScaleDst[2];
		if (mLeftReflect) {
			mRightReflect = false;
		}

		eventTempSrc[0] = e.getX();
		eventTempSrc[1] = e.getY();
		eventTempSrc[2] = mPreX;
		eventTempSrc[3] = mPreY;
		matrix.invert(temp);
		temp.mapPoints(eventTempDst, eventTempSrc);
		mScaleSrc[8] = eventTempDst[0];
		mScaleSrc[9] = eventTempDst[1];
		mScaleSrc[10] = eventTempDst[2];
		mScaleSrc[11] = eventTempDst[3];

		matrix.postRotate((float) (-rotation), mScaleDst[2], mScaleDst[3]);
		matrix.mapPoints(mScaleDst, mScaleSrc);

		scale = getLeftScale(mScaleDst[8], mScaleDst[10]);

		if (scale < 0) {
			rightRotation = rightRotation + 180.0D;
		}

		matrix.postScale(scale, 1.0F, mScaleDst[2], mScaleDst[3]);

		matrix.postRotate((float) (rotation), mScaleDst[2], mScaleDst[3]);

		matrix.mapPoints(mScaleDst, mScaleSrc);

		return matrix;
	}

	/**
	 * Horizontal version: the left midpoint stays fixed while the right edge follows the finger.
	 */
	public Matrix handleRightScaleEvent(MotionEvent e, float mPreX,
			float mPreY, Matrix matrix) {
		float scale = 0.0F;
		mRightReflect = false;
		mRightReflect = e.getX() > mScaleDst[2];

		if (mRightReflect) {
			mLeftReflect = false;
		}

		eventTempSrc[0] = e.getX();
		eventTempSrc[1] = e.getY();
		eventTempSrc[2] = mPreX;
		eventTempSrc[3] = mPreY;
		matrix.invert(temp);
		temp.mapPoints(eventTempDst, eventTempSrc);
		mScaleSrc[8] = eventTempDst[0];
		mScaleSrc[9] = eventTempDst[1];
		mScaleSrc[10] = eventTempDst[2];
		mScaleSrc[11] = eventTempDst[3];

		matrix.postRotate((float) (-rotation), mScaleDst[6], mScaleDst[7]);
		matrix.mapPoints(mScaleDst, mScaleSrc);
		scale = getRightScale(mScaleDst[8], mScaleDst[10]);

		if (scale < 0) {
			rightRotation = rightRotation + 180.0D;
		}

		matrix.postScale(scale, 1.0F, mScaleDst[6], mScaleDst[7]);
		matrix.postRotate((float) (rotation), mScaleDst[6], mScaleDst[7]);
		matrix.mapPoints(mScaleDst, mScaleSrc);

		return matrix;
	}

	/**
	 * Call when a gesture ends so no handle or button stays latched into the next one.
	 */
	public void resetScaleTouchFlag() {
		mTouchBottomScale = false;
		mTouchTopScale = false;
		mTouchLeftScale = false;
		mTouchRightScale = false;

		mTouchCtrl = false;
		mTouchDel = false;
		mTouchCpy = false;
		mTouchMir = false;
	}

	public boolean isTouchBottomScale() {
		return mTouchBottomScale;
	}

	public boolean isTouchTopScale() {
		return mTouchTopScale;
	}

	public boolean isTouchLeftScale() {
		return mTouchLeftScale;
	}

	public boolean isTouchRightScale() {
		return mTouchRightScale;
	}

	public boolean isTouchCtrl() {
		return mTouchCtrl;
	}

	public boolean isTouchDel() {
		return mTouchDel;
	}

	public boolean isTouchCpy() {
		return mTouchCpy;
	}

	public boolean isTouchMir() {
		return mTouchMir;
	}

	/**
	 * True only when both coordinates lie within mTouchThrhlf of the origin.
	 */
	public boolean isTouchActionArea(float x, float y) {
		return (x < mTouchThrhlf && y < mTouchThrhlf);
	}

	public void setTouchCtrl(boolean b) {
		mTouchCtrl = b;
	}

	public void setTouchDel(boolean b) {
		mTouchDel = b;
	}

	public void setTouchCpy(boolean b) {
		mTouchCpy = b;
	}

	public void setTouchMir(boolean b) {
		mTouchMir = b;
	}

	/**
	 * Drops only the four stretch-handle icons. After this their hit tests return false and their
	 * pairs are no longer drawn, while the buttons stay.
	 */
	public void destroy() {
		mBmpBottomScale = null;
		mBmpLeftScale = null;
		mBmpRightScale = null;
		mBmpTopScale = null;
	}

	/**
	 * Clamps the dragged dimension after a stretch. The parameters hide the fields of the same
	 * name. The touch point is mapped to local coordinates, and for each latched handle the
	 * sticker is set upright about its fixed midpoint. The finger's distance from that midpoint,
	 * which is the new height or width, is then scaled back into range.
	 */
	public Matrix ensureWidgetSize(float maxSize, float minSize,
			MotionEvent event, Matrix matrix) {
		eventTempSrc[0] = event.getX();
		eventTempSrc[1] = event.getY();

		matrix.invert(temp);
		temp.mapPoints(eventTempDst, eventTempSrc);
		mScaleSrc[8] = eventTempDst[0];
		mScaleSrc[9] = eventTempDst[1];

		if (isTouchBottomScale()) {
			matrix.postRotate((float) (-rotation), mScaleDst[0], mScaleDst[1]);
			matrix.mapPoints(mScaleDst, mScaleSrc);

			// Example: minSize 100 and a height of 80 scale by 100 / 80 = 1.25. With maxSize 400
			// and a height of 500, scale stays 500 and the factor is 400 / 500 = 0.8.
			float height = Math.abs(mScaleDst[9] - mScaleDst[1]);
			float scale = height;
			if (height < minSize) {
				scale = minSize / height;
				matrix.postScale(1.0F, scale, mScaleDst[0], mScaleDst[1]);
			}
			if (scale > maxSize) {
				matrix.postScale(1.0F, maxSize / scale, mScaleDst[0],
						mScaleDst[1]);
			}

			matrix.postRotate((float) (rotation), mScaleDst[0], mScaleDst[1]);
		}

		if (isTouchTopScale()) {
			matrix.postRotate((float) (-rotation), mScaleDst[4], mScaleDst[5]);
			matrix.mapPoints(mScaleDst, mScaleSrc);

			float height = Math.abs(mScaleDst[9] - mScaleDst[5]);
			float scale = height;
			if (height < minSize) {
				scale = minSize / height;
				matrix.postScale(1.0F, scale, mScaleDst[4], mScaleDst[5]);
			}
			if (scale > maxSize) {
				matrix.postScale(1.0F, maxSize / scale, mScaleDst[4],
						mScaleDst[5]);
			}
			matrix.postRotate((float) (rotation), mScaleDst[4], mScaleDst[5]);
		}

		// The right handle keeps the left midpoint fixed, and the left handle below keeps the
		// right midpoint fixed.
		if (isTouchRightScale()) {
			matrix.postRotate((float) (-rotation), mScaleDst[6], mScaleDst[7]);
			matrix.mapPoints(mScaleDst, mScaleSrc);

			float width = Math.abs(mScaleDst[8] - mScaleDst[6]);
			float scale = width;
			if (width < minSize) {
				scale = minSize / width;
				matrix.postScale(scale, 1.0F, mScaleDst[6], mScaleDst[7]);
			}
			if (scale > maxSize) {
				matrix.postScale(maxSize / scale, 1.0F, mScaleDst[6],
						mScaleDst[7]);
			}

			matrix.postRotate((float) (rotation), mScaleDst[6], mScaleDst[7]);
		}

		if (isTouchLeftScale()) {
			matrix.postRotate((float) (-rotation), mScaleDst[2], mScaleDst[3]);
			matrix.mapPoints(mScaleDst, mScaleSrc);

			float width = Math.abs(mScaleDst[8] - mScaleDst[2]);
			float scale = width;
			if (width < minSize) {
				scale = minSize / width;
				matrix.postScale(scale, 1.0F, mScaleDst[2], mScaleDst[3]);
			}
			if (scale > maxSize) {
				matrix.postScale(maxSize / scale, 1.0F, mScaleDst[2],
						mScaleDst[3]);
			}
			matrix.postRotate((float) (rotation), mScaleDst[2], mScaleDst[3]);
		}

		// Final remap so mScaleDst matches the clamped matrix.
		matrix.mapPoints(mScaleDst, mScaleSrc);

		return matrix;
	}

	/**
	 * True when any pointer of the event lies inside the mapped sticker.
	 */
	public boolean isClickStick(MotionEvent event) {
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			float x = event.getX(i);
			float y = event.getY(i);
			if (isPointInRect(x, y))
				return true;
		}
		return false;

	}

	/**
	 * Tests the point against the mapped quadrilateral, corner coordinates truncated to ints.
	 */
	private boolean isPointInRect(float x, float y) {
		Point A = new Point();
		Point B = new Point();
		Point C = new Point();
		Point D = new Point();

		// A is the bottom-left corner, B the top-left, C the top-right and D the bottom-right,
		// taken in order around the shape.
		A.x = (int) mScaleDst[14];
		A.y = (int) mScaleDst[15];
		B.x = (int) mScaleDst[12];
		B.y = (int) mScaleDst[13];
		C.x = (int) mScaleDst[18];
		C.y = (int) mScaleDst[19];
		D.x = (int) mScaleDst[16];
		D.y = (int) mScaleDst[17];
		// Each value is the cross product of an edge direction with the vector to the point; its
		// sign tells which side of that edge the point lies on.
		float Len1 = (B.x - A.x) * (y - A.y) - (B.y - A.y)
				* (x - A.x);
		float Len2 = (C.x - B.x) * (y - B.y) - (C.y - B.y)
				* (x - B.x);
		float Len3 = (D.x - C.x) * (y - C.y) - (D.y - C.y)
				* (x - C.x);
		float Len4 = (A.x - D.x) * (y - D.y) - (A.y - D.y)
				* (x - D.x);
		// All four signs matching means the point is inside, whichever way the corners wind, so
		// mirrored matrices work too. A point exactly on an edge gives zero and counts as outside.
		if ((Len1 > 0 && Len2 > 0 && Len3 > 0 && Len4 > 0)
				|| (Len1 < 0 && Len2 < 0 && Len3 < 0 && Len4 < 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Canvas zoom factor; it sizes the icons and their offsets, and the button hit tests multiply
	 * by it.
	 */
	public void setSuperScale(float scale) {
		superScale = scale;
	}

	public int getTouchThrhlf() {
		return mTouchThrhlf;
	}

	public Bitmap getBmpCtrl() {
		return mBmpCtrl;
	}

	public Bitmap getBmpDel() {
		return mBmpDel;
	}

	public Bitmap getBmpCpy() {
		return mBmpCpy;
	}

	public Bitmap getBmpMir() {
		return mBmpMir;
	}

	/**
	 * Sticker centre as of the most recent mapping into mScaleDst.
	 */
	public float getBmpCenterX() {
		return mScaleDst[20];
	}

	public float getBmpCenterY() {
		return mScaleDst[21];
	}

	/**
	 * Stays 1 until setSuperScale is called; icons shrink only when it is above 1.
	 */
	private float superScale  = 1.0F;
	/**
	 * Per-frame icon scale factor, recomputed and reset inside drawFunctionBitmap.
	 */
	private float defaultScale = 1.0F;

}

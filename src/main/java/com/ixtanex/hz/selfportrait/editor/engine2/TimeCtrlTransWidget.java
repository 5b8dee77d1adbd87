/*
 * Hosts one transformable text display on an editing canvas and lets the user drag, pinch, rotate
 * and tap it, with up to four button bitmaps on its corners for control, delete, copy and mirror.
 * The display's own matrix holds the transform. After each change the widget maps its fixed corner
 * and center points (mPtsSrc) and border segments (mLinSrc) through that matrix into mPtsDst and
 * mLinDst, and syncStickEnhance places the buttons on the mapped corners. setDisplayRect must run
 * once a display is set: it places the display by gravity on first load and fixes the size limits
 * that clampScale uses, while clampScale and clampPosition run when a gesture ends. The nested
 * Builder creates the widget up front, forwards most settings to it, can load a JSON config, and
 * in create() attaches a display and applies the rects and paint settings.
 */
package com.ixtanex.hz.selfportrait.editor.engine2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ixtanex.hz.selfportrait.editor.engine.CtrlTransWidget;
import com.ixtanex.hz.selfportrait.editor.engine.StickEnhance;
import com.cydelor.common.ui.bean.CtrlTransBean;
import com.cydelor.common.ui.editor.TextDisplay;
import com.cydelor.common.ui.editor.TransformDisplay;
import com.cydelor.common.ui.utils.FileUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.UIUtils;

import java.io.File;
import java.io.StringReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TimeCtrlTransWidget extends CtrlTransWidget {

	/**
	 * Gravity values read by getDisplayDestPoint; any other int is treated like CENTER.
	 */
	public static final int TOP = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int BOTTOM = 3;
	public static final int CENTER = 4;

	/**
	 * Both cloning paths return createCopy(), so a copy is built through the constructor rather
	 * than by Object.clone.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return createCopy();
	}

	@Override
	protected CtrlTransWidget duplicate() {
		return createCopy();
	}

	/**
	 * Source-only marker on int parameters that expect TOP, LEFT, RIGHT, BOTTOM or CENTER; nothing
	 * checks it at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Gravity {
	}

	private static final String TAG = "TimeCtrlTransWidget";

	private static final int DEFAULT_PADDING = 10;
	private Context mContext = null;
	/**
	 * Tap and hit-test slack in dp; init converts it with UIUtils.dp2px into mTouchThrhlf, the
	 * value used everywhere else.
	 */
	private static final int TOUCH_THRHLD = 10;
	private int mTouchThrhlf = 0;
	/**
	 * Previous pointer positions. In a one-finger gesture, 0 advances on every move while 1 keeps
	 * the down position for tap detection; in a two-finger gesture they hold both pointers from
	 * the previous event.
	 */
	private float mLastX0, mLastY0, mLastX1, mLastY1;
	/**
	 * Which part the current one-finger gesture began on; ACTION_DOWN sets at most one, and
	 * ACTION_UP or ACTION_CANCEL clears each of them.
	 */
	private boolean mbTouchDisp = false;
	private boolean mbTouchCtrl = false;
	private boolean mbTouchDel = false;
	private boolean mbTouchCpy = false;
	private boolean mbTouchMir = false;
	/**
	 * Button bitmaps and the top-left screen position each is drawn at; any of them may be null,
	 * and a null one is neither drawn nor hit-tested.
	 */
	private Bitmap mBmpCtrl = null;
	private float mCtrlX = 0, mCtrlY = 0;
	private Bitmap mBmpDel = null;
	private float mDelX = 0, mDelY = 0;
	private Bitmap mBmpCpy = null;
	private float mCpyX = 0, mCpyY = 0;
	private Bitmap mBmpMir = null;
	private float mMirX = 0, mMirY = 0;
	private Paint mBorderPaint = null;
	private boolean mbShowBorder = false;
	/**
	 * Border visibility captured at ACTION_DOWN, so the tap decision on release sees the state
	 * from before the touch.
	 */
	private boolean mbShowBorderWhenTouchDown = false;
	private boolean mbShowBorderEnable = false;
	private boolean mbShowThmb = false;

	/**
	 * True until setDisplayRect first moves the display to its gravity point; later calls keep the
	 * current placement.
	 */
	private boolean mbFirstLoad = true;
	/**
	 * Enables clampScale; when false the size is never clamped.
	 */
	private boolean autoSize = false;

	private RectF mRectCanvas = null;
	protected StickEnhance.OnButtonClickListener buttonClickListener = null;
	/**
	 * Points in the display's untransformed space as x,y pairs: bottom-right, top-right, top-left,
	 * bottom-left, then center. mPtsDst holds them after mapping through the display matrix.
	 */
	private float[] mPtsSrc = new float[10];
	private float[] mPtsDst = new float[10];
	/**
	 * Four border segments as eight points (right, left, bottom and top edge) for
	 * Canvas.drawLines; draw uses the mapped copy in mLinDst.
	 */
	private float[] mLinSrc = new float[16];
	private float[] mLinDst = new float[16];

	/**
	 * Limits on the display's screen half-diagonal, computed in setDisplayRect and enforced by
	 * clampScale.
	 */
	private float mMinWidgetRadius;
	private float mMaxWidgetRadius;
	/**
	 * Cached half width of the widest button bitmap; zero means not computed yet.
	 */
	private float suggestMinWidget;

	private int mGravity;
	private boolean mShiftEnable;
	private int mBorderColor;

	public TimeCtrlTransWidget(Context context) {
		super(context);
		mContext = context;
		init();
	}

	@Override
	public void setOnButtonClickListener(StickEnhance.OnButtonClickListener buttonClickListener){
		this.buttonClickListener = buttonClickListener;
	}

	/**
	 * Sets defaults only; the display, bitmaps and rects come later through setters or the
	 * Builder.
	 */
	public void init() {
		mTouchThrhlf = UIUtils.dp2px(mContext, TOUCH_THRHLD);
		mBorderPaint = new Paint();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3);
		mBorderPaint.setColor(Color.WHITE);
		mGravity = CENTER;
		mShiftEnable = false;
	}

	public void setDisplay(TransformDisplay display) {
		this.display = display;
	}

	/**
	 * Rebuilds the source points from the display's original size, with the origin at its top-left
	 * corner. Buttons are first centered on these untransformed corners; syncStickEnhance later
	 * moves them onto the mapped ones. Does nothing until a display is set and enabled.
	 */
	@Override
	protected void initControl() {
		if (display == null || !display.enable()) {
			return;
		}
		float left = 0 ;
		float top = 0 ;
		float right = display.getOriginalWidth();
		float bottom = display.getOriginalHeight();

		if(mBmpCtrl != null){
			mCtrlX = right - mBmpCtrl.getWidth()/2f;
			mCtrlY = bottom - mBmpCtrl.getHeight()/2f;
		}
		if (mBmpDel != null) {
			mDelX = left - mBmpDel.getWidth()/2f;
			mDelY = top - mBmpDel.getHeight()/2f;
		}
		if (mBmpCpy != null) {
			// Copy and mirror start on the top-left corner like delete; syncStickEnhance moves
			// them to top-right and bottom-left.
			mCpyX = left - mBmpCpy.getWidth()/2f;
			mCpyY = top - mBmpCpy.getHeight()/2f;
		}
		if (mBmpMir != null) {
			mMirX = left - mBmpMir.getWidth()/2f;
			mMirY = top - mBmpMir.getHeight()/2f;
		}

		mPtsSrc[0] = right;
		mPtsSrc[1] = bottom;
		mPtsSrc[2] = right;
		mPtsSrc[3] = top;
		mPtsSrc[4] = left;
		mPtsSrc[5] = top;
		mPtsSrc[6] = left;
		mPtsSrc[7] = bottom;
		mPtsSrc[8] = right/2f;
		mPtsSrc[9] = bottom/2f;
		// Each corner appears twice so that consecutive point pairs form the right, left, bottom
		// and top edges.
		mLinSrc[0] = mLinSrc[8] = right;
		mLinSrc[1] = mLinSrc[9] = bottom;
		mLinSrc[2] = mLinSrc[14] = right;
		mLinSrc[3] = mLinSrc[15] = top;
		mLinSrc[4] = mLinSrc[12] = left;
		mLinSrc[5] = mLinSrc[13] = top;
		mLinSrc[6] = mLinSrc[10] = left;
		mLinSrc[7] = mLinSrc[11] = bottom;
	}

	/**
	 * Thumbs stay hidden when no button bitmap exists, and the border is forced off unless
	 * setShowBorderEnable(true) was called.
	 */
	@Override
	public void showCtrl(boolean bShowThmb, boolean bShowBorder) {
		if(mBmpCpy == null && mBmpCtrl == null && mBmpDel == null && mBmpMir == null){
			mbShowThmb = false;
		}else{
			mbShowThmb = bShowThmb;
		}
		mbShowBorder = mbShowBorderEnable;
		if (mbShowBorderEnable) {
			mbShowBorder = bShowBorder;
		}
	}


	/**
	 * The hit box is the bitmap rectangle widened by mTouchThrhlf on every side; a 60 px bitmap at
	 * mCtrlX 100 with 30 px slack accepts x strictly between 70 and 190. The other isPointIn
	 * methods follow the same rule.
	 */
	@Override
	protected boolean isPointInCtrl(float x, float y) {
		if (!mbShowThmb) {
			return false;
		}
		if (mBmpCtrl == null) {
			return false;
		}
		if (x > mCtrlX - mTouchThrhlf &&
				x < mCtrlX + mBmpCtrl.getWidth() + mTouchThrhlf &&
				y > mCtrlY - mTouchThrhlf &&
				y < mCtrlY + mBmpCtrl.getHeight() + mTouchThrhlf) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean isPointInDel(float x, float y) {
		if (!mbShowThmb) {
			return false;
		}
		if (mBmpDel == null) {
			return false;
		}
		if (x > mDelX - mTouchThrhlf &&
				x < mDelX + mBmpDel.getWidth() + mTouchThrhlf &&
				y > mDelY - mTouchThrhlf &&
				y < mDelY + mBmpDel.getHeight() + mTouchThrhlf) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean isPointInCpy(float x, float y) {
		if (!mbShowThmb) {
			return false;
		}
		if (mBmpCpy == null) {
			return false;
		}
		if (x > mCpyX - mTouchThrhlf &&
				x < mCpyX + mBmpCpy.getWidth() + mTouchThrhlf &&
				y > mCpyY - mTouchThrhlf &&
				y < mCpyY + mBmpCpy.getHeight() + mTouchThrhlf) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean isPointInMir(float x, float y) {
		if (!mbShowThmb) {
			return false;
		}
		if (mBmpMir == null) {
			return false;
		}
		if (x > mMirX - mTouchThrhlf &&
				x < mMirX + mBmpMir.getWidth() + mTouchThrhlf &&
				y > mMirY - mTouchThrhlf &&
				y < mMirY + mBmpMir.getHeight() + mTouchThrhlf) {
			return true;
		}
		return false;
	}

	/**
	 * Takes half the mapped distance from bottom-right to top-left, the display's screen
	 * half-diagonal, and rescales uniformly back inside the min and max radius; a half-diagonal of
	 * 40 with a minimum of 100 gives s = 2.5. Only mLinDst is refreshed here, so callers run
	 * syncStickEnhance afterwards to move the buttons.
	 */
	@Override
	protected void clampScale() {
		if(!autoSize){
			return;
		}
		if (display == null) {
			return;
		}
		display.getDisplayMatrix().mapPoints(mPtsDst, mPtsSrc);
		float w1 = mPtsDst[0];
		float h1 = mPtsDst[1];
		float w2 = mPtsDst[4];
		float h2 = mPtsDst[5];
		double d = Math.sqrt((w2 - w1) * (w2 - w1) + (h2 - h1) * (h2 - h1)) / 2;
		if (d < mMinWidgetRadius) {
			float s = (float) (mMinWidgetRadius / d);
			display.scale(s, s);
			display.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);
		} else if (d > mMaxWidgetRadius) {
			float s = (float) (mMaxWidgetRadius / d);
			display.scale(s, s);
			display.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);
		}
	}

	/**
	 * Shifts the display so its text stays within reach of the display rect. When the rect is
	 * wider than the text, only the center must stay between left and right; otherwise the text
	 * must still cover the rect's horizontal center. Vertically the whole text height must fit. If
	 * both sides on an axis are violated, the right or bottom correction wins because it is
	 * assigned last.
	 */
	@Override
	protected void clampPosition() {
		boolean bMove = false;
		float moveH = 0;
		float moveV = 0;

		if (display == null || display.getDisplayRectF() == null) {
			return;
		}

		moveH = display.getDisplayRectF().left + display.getDisplayRectF().width()/2
				- (display.getCenterX() + display.getTextWidth()/2);
		// Rect left 0, text center at -50 and a rect wider than the text give moveH = 50, a shift
		// to the right that puts the center on the left edge.
		if(display.getDisplayRectF().width() > display.getTextWidth()){
			moveH = display.getDisplayRectF().left - display.getCenterX();
		}

		if (moveH > 0) {
			bMove = true;
		}else{
			moveH = 0;
		}
		// A negative value means the text has passed the right limit and must shift left.
		float moveRight = display.getDisplayRectF().right - display.getDisplayRectF().width()/2
				- (display.getCenterX() - display.getTextWidth()/2);
		if(display.getDisplayRectF().width() > display.getTextWidth()){
			moveRight = display.getDisplayRectF().right - display.getCenterX();
		}

		if (moveRight < 0) {
			bMove = true;
			moveH = moveRight;
		}
		
		// Positive when the text's top edge (centerY minus half the height) lies above the rect
		// top, so the display moves down by that amount.
		moveV = display.getDisplayRectF().top - display.getCenterY()
				+ display.getTextHeight()/2;

		if (moveV > 0) {
			bMove = true;
		}else{
			moveV = 0;
		}
		
		float moveBottom = display.getDisplayRectF().bottom - display.getCenterY()
				- display.getTextHeight()/2;

		if (moveBottom < 0) {
			bMove = true;
			moveV = moveBottom;
		}

		if (bMove) {
			display.move(moveH, moveV);
		}
	}

	/**
	 * Maps both point sets through the current matrix and centers each button on its corner:
	 * control bottom-right, delete top-left, copy top-right, mirror bottom-left. It must run after
	 * any matrix change, or buttons are drawn and hit-tested at old positions.
	 */
	@Override
	protected void syncStickEnhance() {
		if (display == null) {
			return;
		}
		display.getDisplayMatrix().mapPoints(mPtsDst, mPtsSrc);
		display.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);

		if (mBmpCtrl != null) {
			mCtrlX = mPtsDst[0];
			mCtrlY = mPtsDst[1];
			mCtrlX -= mBmpCtrl.getWidth() / 2f;
			mCtrlY -= mBmpCtrl.getHeight() / 2f;
		}
		if (mBmpDel != null) {
			mDelX = mPtsDst[4];
			mDelY = mPtsDst[5];
			mDelX -= mBmpDel.getWidth() / 2f;
			mDelY -= mBmpDel.getHeight() / 2f;
		}
		if (mBmpCpy != null) {
			mCpyX = mPtsDst[2];
			mCpyY = mPtsDst[3];
			mCpyX -= mBmpCpy.getWidth() / 2f;
			mCpyY -= mBmpCpy.getHeight() / 2f;
		}
		if (mBmpMir != null) {
			mMirX = mPtsDst[6];
			mMirY = mPtsDst[7];
			mMirX -= mBmpMir.getWidth() / 2f;
			mMirY -= mBmpMir.getHeight() / 2f;
		}
	}

	/**
	 * Finds the first corner, in mPtsSrc order, where the control bitmap centered on it fits fully
	 * inside mRectCanvas, then rebuilds mPtsSrc as the four corners starting from that one. If
	 * corner 2 fits first, the new order is 2, 3, 0, 1; if none fits, index ends at 4 and the
	 * order stays 0, 1, 2, 3. The result holds eight values, corners only. Requires mBmpCtrl to be
	 * non-null.
	 */
	private void ensureCtrlInDisplay() {
		if (display == null) {
			return;
		}
		display.getDisplayMatrix().mapPoints(mPtsDst, mPtsSrc);
		int index = 0;
		for (; index < 4; index++) {
			mCtrlX = mPtsDst[index * 2];
			mCtrlY = mPtsDst[index * 2 + 1];
			mCtrlX -= mBmpCtrl.getWidth() / 2f;
			mCtrlY -= mBmpCtrl.getHeight() / 2f;
			if (mRectCanvas == null) {
				return;
			}
			if (mRectCanvas.contains(mCtrlX, mCtrlY, mCtrlX
					+ mBmpCtrl.getWidth(), mCtrlY
					+ mBmpCtrl.getHeight())) {
				break;
			}
		}

		int nIdxRef = index;
		float[] pts2Src = new float[8];
		int index2 = 0;
		// index * 2 % 8 wraps past the last corner back to corner 0.
		for (; index < nIdxRef + 4; index++) {
			pts2Src[index2] = mPtsSrc[index * 2 % 8];
			index2++;
			pts2Src[index2] = mPtsSrc[index * 2 % 8 + 1];
			index2++;
		}
		mPtsSrc = pts2Src;
	}

	/**
	 * Ratio of the current finger spacing to the previous one; spacing 100 then 150 gives 1.5, so
	 * the display grows by half.
	 */
	@Override
	protected float getScaleWithLastTouch(float x0, float y0, float x1,
										  float y1) {
		double d1, d0;
		d0 = Math
				.sqrt((mLastX0 - mLastX1) * (mLastX0 - mLastX1)
						+ (mLastY0 - mLastY1) * (mLastY0 - mLastY1));
		d1 = Math
				.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
		return (float) (d1 / d0);
	}

	/**
	 * Distance from the pivot to the current touch divided by its distance to the previous touch;
	 * the corner control uses this to scale around the mapped center.
	 */
	@Override
	public float getScaleWithCurrentCenter(float x, float y, float centerX, float centerY) {
		double d1, d0;
		d0 = Math.sqrt((mLastX0 - centerX) * (mLastX0 - centerX) + (mLastY0 - centerY) * (mLastY0 - centerY));
		d1 = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
		return (float)(d1 / d0);
	}

	/**
	 * Finds each point's angle around the pivot from atan of the slope, adding PI when dx is
	 * negative to reach the left half-plane, and returns the change in degrees. With the last
	 * touch 10 px right of center and the current one 10 px below it, dx 0 makes the slope
	 * infinite, atan gives PI/2, and the result is 90.
	 */
	@Override
	public float getRotateWithCurrentCenter(float x, float y, float centerX, float centerY) {
		double t0, t1, deg0, deg1;
		t0 = (double) (mLastY0 - centerY) / (mLastX0 - centerX);
		deg0 = Math.atan(t0);

		if ((mLastX0 - centerX) < 0) {
            deg0 = deg0 + Math.PI;
        }

		t1 = (double) (y - centerY) / (x - centerX);
		deg1 = Math.atan(t1);
		if ((x - centerX) < 0) {
            deg1 = deg1 + Math.PI;
        }

		return (float) ((deg1 - deg0) * 180 / Math.PI);

	}

	/**
	 * Same angle rule as getRotateWithCurrentCenter, applied to the line from the second finger to
	 * the first in the previous and current events.
	 */
	@Override
	protected float getRotateWithLastTouch(float x0, float y0, float x1, float y1) {
		double t0, t1, deg0, deg1;
		t0 = (double) (mLastY0 - mLastY1) / (mLastX0 - mLastX1);
		deg0 = Math.atan(t0);

		if ((mLastX0 - mLastX1) < 0) {
            deg0 = deg0 + Math.PI;
        }

		t1 = (double) (y0 - y1) / (x0 - x1);
		deg1 = Math.atan(t1);
		if ((x0 - x1) < 0) {
            deg1 = deg1 + Math.PI;
        }

		return (float) ((deg1 - deg0) * 180 / Math.PI);
	}

	/**
	 * The shorter overloads reuse the stored gravity and shift flag.
	 */
	@Override
	public void setDisplayRect(RectF rectF) {
		setDisplayRect(rectF, mGravity, mShiftEnable);
	}

	public void setDisplayRect(RectF rectF, @Gravity int gravity) {
		setDisplayRect(rectF, gravity, mShiftEnable);
	}

	/**
	 * Stores the canvas rect and derives size limits from its half-diagonal. For a 1080 x 1920
	 * rect that is about 1101, so the maximum is 1101 and the minimum is about 110 (10 percent),
	 * unless getSuggestMinWidget supplies a value from the button bitmaps. Only the first
	 * successful call moves the display to its gravity point. Ignored when rect is null or the
	 * display is missing or disabled.
	 */
	public void setDisplayRect(RectF rect, @Gravity int gravity, boolean shiftEnable) {
		if (rect == null || display == null || !display.enable()) {
			return;
		}
		mGravity = gravity;
		mShiftEnable = shiftEnable;
		mRectCanvas = rect;

		if (mbFirstLoad) {
			if (display.enable()) {
				PointF dispPoint = getDisplayDestPoint(gravity, shiftEnable);
				// Moves by the gap between the target and the display's current center, so the
				// center lands on the target.
				display.move(dispPoint.x - display.getCenterX(),
						dispPoint.y - display.getCenterY());
				mbFirstLoad = false;
			}
		}

		// The border lines are refreshed here; syncStickEnhance below refreshes the points and
		// buttons.
		display.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);

		double widgetRadius = Math.sqrt(rect.width() * rect.width()
				+ rect.height() * rect.height()) / 2;
		mMinWidgetRadius = getSuggestMinWidget() != 0 ?  getSuggestMinWidget() : (float) (widgetRadius * 1.0 * 0.1);
		mMaxWidgetRadius = (float) (widgetRadius * 1.0);

		syncStickEnhance();
	}

	/**
	 * Target center for the first placement. TOP, for instance, gives the rect's horizontal center
	 * and y = padding + display.getCenterY(); edge gravities measure from 0 and the rect's width
	 * or height rather than its left or top. shiftEnable pushes the point one more padding inward,
	 * or down and right for CENTER. Needs mRectCanvas, which setDisplayRect sets before calling.
	 */
	private PointF getDisplayDestPoint(@Gravity int gravity, boolean shiftEnable) {
		if (display == null) {
			return new PointF(0, 0);
		}
		float x, y;
		int padding = UIUtils.dp2px(mContext, DEFAULT_PADDING);
		int defShiftLength = UIUtils.dp2px(mContext, DEFAULT_PADDING);
		switch (gravity) {
			case TOP:
				x = mRectCanvas.centerX();
				y = padding + display.getCenterY();
				if (shiftEnable) {
					y += defShiftLength;
				}
				break;
			case BOTTOM:
				x = mRectCanvas.centerX();
				y = mRectCanvas.height() - padding - display.getCenterY();
				if (shiftEnable) {
					y -= defShiftLength;
				}
				break;
			case LEFT:
				x = padding + display.getCenterX();
				y = mRectCanvas.centerY();
				if (shiftEnable) {
					x += defShiftLength;
				}
				break;
			case RIGHT:
				x = mRectCanvas.width() - padding - display.getCenterX();
				y = mRectCanvas.centerY();
				if (shiftEnable) {
					x -= defShiftLength;
				}
				break;
			case CENTER:
			default:
				x = mRectCanvas.centerX();
				y = mRectCanvas.centerY();
				if (shiftEnable) {
					x += defShiftLength;
					y += defShiftLength;
				}
				break;
		}
		return new PointF(x, y);
	}

	/**
	 * Returns half the width of the widest non-null button bitmap, since each test width > 2 *
	 * current equals width / 2 > current. The first nonzero result is cached, so bitmaps set later
	 * do not change it; with no bitmaps it stays 0 and setDisplayRect falls back to 10 percent.
	 */
	private float getSuggestMinWidget(){
		if (suggestMinWidget != 0){
			return suggestMinWidget;
		}
		if(mBmpCtrl != null && mBmpCtrl.getWidth() > suggestMinWidget * 2){
		    suggestMinWidget = mBmpCtrl.getWidth() / 2f;
		}
		if (mBmpCpy != null && mBmpCpy.getWidth() > suggestMinWidget * 2){
			suggestMinWidget = mBmpCpy.getWidth() / 2f;
		}
		if (mBmpMir != null && mBmpMir.getWidth() > suggestMinWidget * 2){
			suggestMinWidget = mBmpMir.getWidth() / 2f;
		}
		if (mBmpDel != null && mBmpDel.getWidth() > suggestMinWidget * 2){
			suggestMinWidget = mBmpDel.getWidth() / 2f;
		}
		return suggestMinWidget;
	}

	/**
	 * Hands the rect to the display and rebuilds the source points from its size; the mapped
	 * copies update on the next setDisplayRect or syncStickEnhance.
	 */
	public void setImageDispRect(RectF rectF){
		if(display != null){
			display.setDisplayRect(rectF);
			initControl();
		}
	}

	/**
	 * Scales only the display; the mapped points and buttons are not updated here.
	 */
	@Override
	public void scale(float scaleX, float scaleY) {
		if (display == null) {
			return;
		}
		display.scale(scaleX, scaleY);
	}

	@Override
	public void setColor(int color) {
		if (display == null) {
			return;
		}

		display.setColor(color);
	}

	/**
	 * A new typeface can change the text size, so source points, buttons and position are all
	 * recomputed.
	 */
	@Override
	public void setTypeface(Typeface typeface) {
		if (display == null) {
			return;
		}
		display.setTypeface(typeface);
		initControl();

		syncStickEnhance();

		clampPosition();
	}

	/**
	 * Empty or null text asks the listener to delete this widget and returns; with no listener the
	 * text is left unchanged and only the geometry is refreshed.
	 */
	@Override
	public void setText(String text) {
		if (display == null || !display.enable()) {
			return;
		}
		if(TextUtils.isEmpty(text)){
			if(buttonClickListener != null){
				buttonClickListener.onDeleteClick(this);
				return;
			}
		}else{
			display.setText(text);
		}
		initControl();
		clampPosition();
		syncStickEnhance();
	}

	/**
	 * Returns an empty string when no display is set.
	 */
	public CharSequence getText(){
		return display == null ? "" : display.getText();
	}

	/**
	 * Applies only to text-type displays.
	 */
	public void setHint(CharSequence hint) {
		if (display == null || !display.isTextType()) {
			return;
		}
		display.setHint(hint);
	}

	public TransformDisplay getDisplay() {
		return display;
	}

	/**
	 * Draws the display, then the border, then the buttons, so the buttons sit on top; positions
	 * come from mLinDst and the button fields as left by the last sync.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (display == null) {
			return;
		}
		display.draw(canvas);
		if (mbShowBorder) {
			canvas.drawLines(mLinDst, mBorderPaint);
		}

		if (mbShowThmb) {
			if (mBmpCtrl != null) {
				canvas.drawBitmap(mBmpCtrl, mCtrlX, mCtrlY, null);
			}
			if (mBmpDel != null) {
				canvas.drawBitmap(mBmpDel, mDelX, mDelY, null);
			}
			if (mBmpCpy != null) {
				canvas.drawBitmap(mBmpCpy, mCpyX, mCpyY, null);
			}
			if (mBmpMir != null) {
				canvas.drawBitmap(mBmpMir, mMirX, mMirY, null);
			}
		}
	}

	/**
	 * One pointer goes to onSingleTouch and two to onMultiTouch; three or more are ignored and
	 * return false.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean bRet = false;
		switch (event.getPointerCount()) {
			case 1:
				bRet = onSingleTouch(event);
				break;
			case 2:
				bRet = onMultiTouch(event);
				break;
			default:
				break;
		}

		return bRet;
	}

	@Override
	protected boolean onSingleTouch(MotionEvent event) {
		boolean bRet = false;
		if (display == null) {
			return false;
		}
		switch (event.getAction()) {
			// Hit-tests in priority order: control, delete, copy, mirror, then the display body,
			// and the first hit claims the gesture. Both last positions start at the down point,
			// and mLastX1/Y1 keep it for tap detection on release.
			case MotionEvent.ACTION_DOWN:
				LogUtils.d(TAG, "single touch=action down");
				mLastX0 = mLastX1 = event.getX();
				mLastY0 = mLastY1 = event.getY();
				mbShowBorderWhenTouchDown = mbShowBorder;
				if (isPointInCtrl(mLastX0, mLastY0)) {
					if (mBmpCtrl != null) {
						mbTouchCtrl = true;
						bRet = true;
					}
					break;
				}
				if (isPointInDel(mLastX0, mLastY0)) {
					if (mBmpDel != null) {
						mbTouchDel = true;
						bRet = true;
					}
					break;
				}
				if (isPointInCpy(mLastX0, mLastY0)) {
					if (mBmpCpy != null) {
						mbTouchCpy = true;
						bRet = true;
					}
					break;
				}
				if (isPointInMir(mLastX0, mLastY0)) {
					if (mBmpMir != null) {
						mbTouchMir = true;
						bRet = true;
					}
					break;
				}
				if (display.isPointInDisp(mLastX0, mLastY0)) {
					mbTouchDisp = true;
					bRet = true;
					break;
				}
				Log.e("ggg", "mTouch=" + mbTouchDisp);
				break;

			case MotionEvent.ACTION_MOVE:
				LogUtils.d(TAG, "single touch=action move");
				// Touches that began on delete, copy or mirror are consumed but move nothing.
				if (mbTouchDel || mbTouchCpy || mbTouchMir) {
					bRet = true;
					break;
				}
				float movex, movey;
				movex = event.getX() - mLastX0 ;
				movey = event.getY() - mLastY0 ;
				Log.e("ggg", "mTouch=" + mbTouchDisp);
				// A body drag translates the display by the movement since the previous event.
				if (mbTouchDisp) {
					display.move(movex, movey);
					mCtrlX += movex;
					mCtrlY += movey;
					bRet = true;
				} else if (mbTouchCtrl) {
					mCtrlX += movex;
					mCtrlY += movey;
					float s = getScaleWithCurrentCenter(event.getX(), event.getY(),  mPtsDst[8], mPtsDst[9]);
					display.getDisplayMatrix().postScale(s, s, mPtsDst[8], mPtsDst[9]);
					float rotation = getRotateWithCurrentCenter(event.getX(), event.getY(), mPtsDst[8], mPtsDst[9]);
					display.getDisplayMatrix().postRotate(rotation, mPtsDst[8], mPtsDst[9]);
					bRet = true;
				}

				// Refresh border and buttons, then advance the reference point so the next move is
				// relative to this one.
				display.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);
				mLastX0 = event.getX();
				mLastY0 = event.getY();

				syncStickEnhance();

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				LogUtils.d(TAG, "single touch=action up or action cancel");
				// A release counts as a tap when it lies less than mTouchThrhlf from the down
				// point on both axes.
				float deltaX = Math.abs(event.getX() - mLastX1);
				float deltaY = Math.abs(event.getY() - mLastY1);
				if (mbTouchDisp && (deltaX < mTouchThrhlf)
						&& (deltaY < mTouchThrhlf) && buttonClickListener != null) {
					// With borders enabled, onWidgetClick fires only if the border was already
					// showing at touch-down; with borders disabled every tap on the body fires it.
					if ((mbShowBorderWhenTouchDown && mbShowBorderEnable)
							|| (!mbShowBorderEnable)) {
						buttonClickListener.onWidgetClick(this);
					}
				}
				// Gestures that may have changed the transform end by clamping size and position
				// and re-syncing the buttons.
				if (mbTouchDisp || mbTouchCtrl) {
					mbTouchDisp = false;
					mbTouchCtrl = false;
					clampScale();
					clampPosition();
					syncStickEnhance();
					bRet = true;
				}
				if (mbTouchDel) {
					mbTouchDel = false;
					if ((deltaX < mTouchThrhlf)
							&& (deltaY < mTouchThrhlf)) {
						if (buttonClickListener != null) {
							buttonClickListener.onDeleteClick(this);
						}
					}
					bRet = true;
				}
				if (mbTouchCpy) {
					mbTouchCpy = false;
					if ((deltaX < mTouchThrhlf)
							&& (deltaY < mTouchThrhlf)) {
						if (buttonClickListener != null) {
							buttonClickListener.onCopyClick(this);
						}
					}
					bRet = true;
				}
				if (mbTouchMir) {
					mbTouchMir = false;
					if ((deltaX < mTouchThrhlf)
							&& (deltaY < mTouchThrhlf)) {
						// A tap on mirror flips the display through mirror(false, true); delete
						// and copy taps only notify the listener.
						display.mirror(false, true);
					}
					bRet = true;
				}
				Log.e("ggg", "mTouch=" + mbTouchDisp);
				break;

			default:
				break;
		}
		return bRet;
	}

	/**
	 * Any two-finger event clears the one-finger body drag. Returns true for every event once a
	 * display exists.
	 */
	@Override
	protected boolean onMultiTouch(MotionEvent event) {
		boolean bRet = false;
		if (display == null) {
			return bRet;
		}
		mbTouchDisp = false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				LogUtils.d(TAG, "multi touch=action down");
				mLastX0 = event.getX(0);
				mLastY0 = event.getY(0);
				mLastX1 = event.getX(1);
				mLastY1 = event.getY(1);
				break;

			case MotionEvent.ACTION_MOVE:
				LogUtils.d(TAG, "multi touch=action move");
				float x0, y0, x1, y1, movex, movey, s, deg;
				x0 = event.getX(0);
				y0 = event.getY(0);
				x1 = event.getX(1);
				y1 = event.getY(1);

				// move
				movex = (x0 - mLastX0 + x1 - mLastX1) / 2;
				movey = (y0 - mLastY0 + y1 - mLastY1) / 2;
				// Translation is the average movement of both fingers; one finger moving 10 px
				// right while the other stays put gives 5.
				display.move(movex, movey);

				// scale
				s = getScaleWithLastTouch(x0, y0, x1, y1);
				display.scale(s, s);
				// rotate
				deg = getRotateWithLastTouch(x0, y0, x1, y1);
				display.rotate(deg);

				// Only the border is remapped during the pinch; buttons are re-synced when a
				// finger lifts.
				display.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);

				mLastX0 = x0;
				mLastY0 = y0;
				mLastX1 = x1;
				mLastY1 = y1;
				break;

			// When one of two fingers lifts, size and position are clamped and buttons re-synced.
			case MotionEvent.ACTION_POINTER_UP:
				LogUtils.d(TAG, "multi touch=action up");
				clampScale();
				clampPosition();
				syncStickEnhance();
				break;

			default:
				break;
		}
		bRet = true;

		return bRet;
	}

	/**
	 * Builds a new widget that shares the same button bitmap objects and takes display.clone().
	 * Because mbFirstLoad is copied, a copy of an already placed widget keeps its position rather
	 * than moving to its gravity point. Border and thumb visibility and the click listener are not
	 * copied, so the copy starts with neither shown and no listener.
	 */
	protected TimeCtrlTransWidget createCopy(){
		TimeCtrlTransWidget widget = new TimeCtrlTransWidget(mContext);
		widget.mBmpCtrl = this.mBmpCtrl;
		widget.mBmpDel = this.mBmpDel;
		widget.mBmpCpy = this.mBmpCpy;
		widget.mBmpMir = this.mBmpMir;
		widget.mbFirstLoad = this.mbFirstLoad;
		widget.mbShowBorderEnable = this.mbShowBorderEnable;
		widget.mShiftEnable = this.mShiftEnable;
		widget.mGravity = this.mGravity;
		widget.autoSize = this.autoSize;
		if (display != null){
			widget.display = display.clone();
		}
		// setImageDispRect afterwards rebuilds the source points from the cloned display, and the
		// closing clampPosition and syncStickEnhance map and settle them.
		widget.setDisplayRect(this.mRectCanvas);
		if (this.display != null && this.display.getDisplayRectF() != null){
			widget.setImageDispRect(this.display.getDisplayRectF());
		}
		widget.setBorderColor(mBorderColor);
		widget.clampPosition();
		widget.syncStickEnhance();
		return widget;
	}

	public Bitmap getBmpCtrl() {
		return mBmpCtrl;
	}

	public void setBmpCtrl(Bitmap bmpCtrl) {
		this.mBmpCtrl = bmpCtrl;
	}

	public Bitmap getBmpDel() {
		return mBmpDel;
	}

	public void setBmpDel(Bitmap bmpDel) {
		this.mBmpDel = bmpDel;
	}

	public Bitmap getBmpCpy() {
		return mBmpCpy;
	}

	public void setBmpCpy(Bitmap bmpCpy) {
		this.mBmpCpy = bmpCpy;
	}

	public Bitmap getBmpMir() {
		return mBmpMir;
	}

	public void setBmpMir(Bitmap bmpMir) {
		this.mBmpMir = bmpMir;
	}

	/**
	 * Kept so createCopy can pass the color on.
	 */
	public void setBorderColor(int color){
		mBorderColor = color;
		mBorderPaint.setColor(color);
	}

	public void setAutoSize(boolean autoSize){
		this.autoSize = autoSize;
	}

	public void setShowBorderEnable(boolean enable){
		mbShowBorderEnable = enable;
	}

	public void setGravity(@Gravity int gravity) {
		this.mGravity = gravity;
	}

	public boolean isShiftEnable() {
		return mShiftEnable;
	}

	public void setShiftEnable(boolean mShiftEnable) {
		this.mShiftEnable = mShiftEnable;
	}

	/**
	 * Drops the references to the button bitmaps, after which no buttons are drawn or hit.
	 */
	@Override
	public void destroy(){
		this.mBmpCtrl = null;
		this.mBmpDel = null;
		this.mBmpCpy = null;
		this.mBmpMir = null;
	}

	/**
	 * The widget is built in the constructor and most setters forward to it at once; create()
	 * attaches the display and applies the rects, size and color. setText only affects a config
	 * loaded before it is called.
	 */
	public static class Builder{
		private Context mContext;
		private TimeCtrlTransWidget widget;
		private CtrlTransBean mCtrlBean;

		private RectF mDisplayRect;
		private RectF mImageDisplayRect;
		private int mGravity;
		private boolean mShiftEnable;
		/**
		 * Zero means not set for both paint fields, so create() cannot apply a color or size of 0.
		 */
		private int mPaintColor = 0;
		private int mPaintSize;

		public Builder(Context context){
			this.mContext = context;
			this.widget = new TimeCtrlTransWidget(mContext);
			this.mDisplayRect = new RectF(0, 0, 0, 0);
			this.mImageDisplayRect = new RectF(0, 0, 0, 0);
		}

		public Builder setText(String text){
			if (mCtrlBean != null){
				mCtrlBean.setText(text);
			}
			return this;
		}

		/**
		 * Gravity and shift go to the widget immediately; the rect itself is applied in create().
		 */
		public Builder setDisplayRect(RectF rect, int gravity, boolean enableShift){
			this.mDisplayRect = rect;
			this.mGravity = gravity;
			this.mShiftEnable = enableShift;
			widget.setGravity(gravity);
			widget.setShiftEnable(enableShift);
			return this;
		}

		public Builder setImageDispRect(RectF rectF){
			this.mImageDisplayRect = rectF;
			return this;
		}

		/**
		 * Loads a JSON config, records its directory as the root path and passes its text to the
		 * widget; null or empty paths are ignored. The path must contain File.separator, since
		 * substring(0, -1) throws otherwise.
		 */
		public Builder config(
				String configPath){
			if (configPath != null && !"".equals(configPath)) {
				mCtrlBean = loadFileFromConfig(configPath);
				if (mCtrlBean != null) {
					mCtrlBean.setRootPath(configPath.substring(0,
							configPath.lastIndexOf(File.separator)));
					widget.setText(mCtrlBean.getText());
				}
			}
			return this;
		}

		/**
		 * Parses leniently with Gson; parsing exceptions, including those from a null file string,
		 * are printed and null is returned, leaving the Builder without a config.
		 */
		private CtrlTransBean loadFileFromConfig(String configPath) {
			String configFile = FileUtils.loadStringFile(mContext, configPath);
			CtrlTransBean config = null;
			try {
				Gson gson = new Gson();
				JsonReader js = new JsonReader(new StringReader(configFile));
				js.setLenient(true);
				config = gson.fromJson(js, CtrlTransBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return config;
		}

		public Builder setAutoAdapterSize(boolean autoAdapterSize){
			widget.setAutoSize(autoAdapterSize);
			return this;
		}

		public Builder setPaintColor(int color){
			this.mPaintColor = color;
			return this;
		}

		public Builder setPaintSize(int size){
			this.mPaintSize = size;
			return this;
		}

		public Builder setShowBorderEnable(boolean enable){
			widget.setShowBorderEnable(enable);
			return this;
		}

		public Builder setBorderColor(int color){
			widget.setBorderColor(color);
			return this;
		}

		public Builder setShiftEnable(boolean enable){
			widget.setShiftEnable(enable);
			return this;
		}

		public Builder setGravity(int gravity){
			widget.setGravity(gravity);
			return this;
		}

		public Builder setBmpCtrl(Bitmap bmpCtrl){
			widget.setBmpCtrl(bmpCtrl);
			return this;
		}

		public Builder setBmpDel(Bitmap bmpDel){
			widget.setBmpDel(bmpDel);
			return this;
		}

		public Builder setBmpCpy(Bitmap bmpCpy){
			widget.setBmpCpy(bmpCpy);
			return this;
		}

		public Builder setBmpMir(Bitmap bmpMir){
			widget.setBmpMir(bmpMir);
			return this;
		}

		/**
		 * Order matters: the image rect goes in first so initControl builds source points from the
		 * display's size before setDisplayRect maps them, places by gravity and sets the size
		 * limits. The display receives the config bean even when it is null.
		 */
		public TimeCtrlTransWidget create(){
			if (mCtrlBean != null) {
				widget.setDisplay(mCtrlBean.createDisplay(mContext));
			}
			// Falls back to an empty TextDisplay when there is no config or it produced no
			// display.
			if (widget.getDisplay() == null){
				widget.setDisplay(new TextDisplay(mContext, ""));
			}

			if (mPaintSize != 0 && widget.getDisplay() != null) {
				widget.getDisplay().setTextSize(mPaintSize);
			}

			if (mImageDisplayRect != null){
				widget.setImageDispRect(mImageDisplayRect);
			}

			if (mDisplayRect != null) {
				widget.setDisplayRect(mDisplayRect);
			}

			if (mPaintColor != 0){
				widget.setColor(mPaintColor);
			}
			widget.getDisplay().setCtrlBean(mCtrlBean);
			return widget;
		}
	}
}

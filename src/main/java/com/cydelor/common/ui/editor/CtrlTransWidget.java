/*
 * Interactive sticker on a canvas. It wraps a TransformDisplay (a bitmap, plain text or outlined
 * text) and draws it with optional border lines and up to four corner buttons: control, delete,
 * copy and mirror. It turns one- and two-finger touches into move, scale, rotate and mirror
 * actions, or into listener callbacks. The display's own corner points (mPtsSrc, mLinSrc) are
 * mapped through its display matrix into screen positions for the buttons (mPtsDst) and the border
 * (mLinDst). Builder.create() must call setImageDispRect, which fills the source corners, before
 * setDisplayRect places the widget. Each gesture ends with ensureWidgetSize, ensureWidgetPosition
 * and ensureCtrlPosition, in that order.
 */
package com.cydelor.common.ui.editor;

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
import com.cydelor.common.ui.bean.CtrlTransBean;
import com.cydelor.common.ui.utils.FileUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.UIUtils;

import java.io.File;
import java.io.StringReader;

/**
 * 贴图滑竿控制类
 */
@SuppressWarnings("unused")
public class CtrlTransWidget implements Widget {

    private static final String TAG = "CtrlTransWidget";

    /**
     * Used for dp-to-px conversion and to build displays; clone() passes it to the copy.
     */
    private Context mContext = null;

    // 显示元素
    private TransformDisplay mDisplay = null;

    // 触摸阈值
    private int mTouchThrhlf = 0;

    // 触控状态
    private boolean mbTouchDisp = false;

    /**
     * Set on ACTION_DOWN when the press lands on the control button. While set, single-finger
     * moves scale and rotate the display about its center. Cleared on up or cancel.
     */
    private boolean mbTouchCtrl = false;

    /**
     * Press began on the delete button. Moves are ignored, and onDeleteClick fires on up only if
     * the finger stayed within mTouchThrhlf of the down point on both axes.
     */
    private boolean mbTouchDel = false;

    /**
     * Same tap rule as delete, but ends in onCopyClick.
     */
    private boolean mbTouchCpy = false;

    /**
     * Same tap rule, but a tap mirrors the display directly and no listener is called.
     */
    private boolean mbTouchMir = false;

    /**
     * Receives the click, delete and copy callbacks. applyText also reports empty text through
     * onDeleteClick.
     */
    private OnButtonClickListener mlClick = null;

    // 控制按钮
    private Bitmap mBmpCtrl = null;

    /**
     * Top-left corner of the control bitmap in canvas coordinates; drawing and hit-testing both
     * treat it as the top-left. ensureCtrlPosition resets it to mapped corner 0 minus half the
     * bitmap size.
     */
    private float mCtrlX = 0;

    private float mCtrlY = 0;

    // 删除按钮
    private Bitmap mBmpDel = null;

    /**
     * Delete bitmap top-left; it is centered on mapped source corner (0,0), stored at
     * mPtsDst[4..5].
     */
    private float mDelX = 0;

    private float mDelY = 0;

    // 复制按钮
    private Bitmap mBmpCpy = null;

    /**
     * Copy bitmap top-left; it is centered on mapped source corner (width,0), stored at
     * mPtsDst[2..3].
     */
    private float mCpyX = 0;

    private float mCpyY = 0;

    // 镜像按钮
    private Bitmap mBmpMir = null;

    /**
     * Mirror bitmap top-left; it is centered on mapped source corner (0,height), stored at
     * mPtsDst[6..7].
     */
    private float mMirX = 0;

    private float mMirY = 0;

    // 边框画笔
    private Paint mBorderPaint = null;

    // 边框颜色
    private int mBorderColor;

    // 是否显示边框
    private boolean mbShowBorder = false;

    // 按下时的边框显示状态
    private boolean mbShowBorderWhenTouchDown = false;

    // 贴图是否允许显示边框
    private boolean mbShowBorderEnable = false;

    // 初始位置的对齐方式
    private int mGravity;

    /**
     * When true, getDisplayDestPoint adds a second dp padding in the gravity direction on first
     * placement.
     */
    private boolean mShiftEnable;

    /**
     * Cached half-width of the widest button bitmap, filled lazily by getSuggestMinWidget. Once
     * non-zero it is never recomputed.
     */
    private float suggestMinWidget;
    /**
     * Single touch uses X0/Y0 as the previous move point and X1/Y1 as the down point for the tap
     * tolerance. Two-finger gestures use them as the last positions of pointers 0 and 1.
     */
    private float mLastX0;
    private float mLastY0;
    private float mLastX1;
    private float mLastY1;

    // 允许更改size
    private boolean autoSize;

    /**
     * Limits on half the mapped diagonal of the widget, applied by ensureWidgetSize when autoSize
     * is on. setDisplayRect sets them from the canvas half-diagonal.
     */
    private float mMinWidgetRadius;
    private float mMaxWidgetRadius;

    // 是否显示控制按钮
    private boolean mbShowThmb = false;

    // 记录是否第一次加载
    private boolean mbFirstLoad = true;

    /**
     * Canvas area passed to setDisplayRect. It is the reference for gravity placement and for
     * ensureCtrlInDisplay.
     */
    private RectF mRectCanvas = null;
    /**
     * Four corners in the display's untransformed coordinates, in the order (w,h), (w,0), (0,0),
     * (0,h). initCtrl fills them. ensureCtrlInDisplay may rotate this order.
     */
    private float[] mPtsSrc = new float[8];
    private float[] mPtsDst = new float[8];
    /**
     * Four segments for Canvas.drawLines, each made of two corners: P0-P1 (x = w edge), P2-P3 (x =
     * 0 edge), P0-P3 (y = h edge) and P2-P1 (y = 0 edge). Together they outline the rectangle.
     */
    private float[] mLinSrc = new float[16];
    /**
     * Mapped border segments drawn by draw(). They must be remapped after every matrix change, or
     * the border lags behind the display.
     */
    private float[] mLinDst = new float[16];

    /**
     * Padding in dp, converted per call, used as both the gravity margin and the extra shift.
     */
    private static final int DEFAULT_PADDING = 10;

    /**
     * Callbacks for taps on the widget body, the delete button and the copy button. A mirror tap
     * is handled internally.
     */
    public interface OnButtonClickListener {
        void onWidgetClick(CtrlTransWidget w);

        /**
         * Also invoked by applyText when new text is empty and a listener is set.
         */
        void onDeleteClick(CtrlTransWidget w);

        void onCopyClick(CtrlTransWidget w);
    }

    /**
     * 贴图建造者
     */
    public static class Builder {
        private CtrlTransBean mCtrlBean;
        private Context mContext;
        /**
         * Created up front so setters can forward straight to the widget. Rects, paint size and
         * color are held back until create().
         */
        private CtrlTransWidget widget;
        /**
         * Zero means unset, so create() never applies color value 0.
         */
        private int mPaintColor = 0;
        private int mPaintSize;
        private int mGravity;
        private boolean mShiftEnable;
        /**
         * Defaults to an empty rect, so create() always calls setDisplayRect even when the caller
         * never set one.
         */
        private RectF mDisplayRect;
        private RectF mImageDisplayRect;

        /**
         * init() runs here because setBorderColor writes to mBorderPaint, which only init()
         * creates.
         */
        public Builder(Context context) {
            mContext = context;
            widget = new CtrlTransWidget(context);
            widget.init();
            mDisplayRect = new RectF(0f, 0f, 0f, 0F);
            mImageDisplayRect = new RectF(0f, 0f, 0F, 0F);
        }

        /**
         * 设置文本
         */
        public Builder setText(String content) {
            // Only has an effect after config() has loaded a bean; otherwise the text is dropped.
            if (this.mCtrlBean != null) {
                mCtrlBean.setText(content);
            }
            return this;
        }

        /**
         * Gravity and shift go to the widget at once, because setDisplayRect(rect) in create()
         * reads the widget's own values.
         */
        public Builder setDisplayRect(RectF rect, int gravity,
                                      boolean isShiftEnable) {
            mDisplayRect = rect;
            mGravity = gravity;
            mShiftEnable = isShiftEnable;
            widget.setGravity(gravity);
            widget.setShiftEnable(isShiftEnable);
            return this;
        }

        public Builder setImageDispRect(RectF rect) {
            mImageDisplayRect = rect;
            return this;
        }

        // 载入贴图元素
        public Builder config(String path) {
            // A null or empty path leaves the bean null, and create() then falls back to an empty
            // TextDisplay.
            if (path != null && !"".equals(path)) {
                mCtrlBean = loadFileFromConfig(path);
                if (mCtrlBean != null) {
                    // The root path is everything before the last separator, e.g. "a/b/c.json"
                    // gives "a/b". The path is expected to contain a separator.
                    int index = path.lastIndexOf(File.separator);
                    mCtrlBean.setRootPath(path.substring(0, index));
                    widget.applyText(mCtrlBean.getText());
                }
            }
            return this;
        }

        /**
         * Lenient JsonReader lets Gson accept relaxed JSON. Any exception during reading or
         * parsing is printed and yields null.
         */
        private CtrlTransBean loadFileFromConfig(String path) {
            String json = FileUtils.loadStringFile(mContext, path);
            try {
                Gson gson = new Gson();
                StringReader strReader = new StringReader(json);
                JsonReader reader = new JsonReader(strReader);
                reader.setLenient(true);
                return gson.fromJson(reader, CtrlTransBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public Builder setAutoAdapterSize(boolean autoSize) {
            widget.setAutoSize(autoSize);
            return this;
        }

        public Builder setPaintColor(int color) {
            mPaintColor = color;
            return this;
        }

        public Builder setPaintSize(int size) {
            mPaintSize = size;
            return this;
        }

        public Builder setShowBorderEnable(boolean enable) {
            widget.setShowBorderEnable(enable);
            return this;
        }

        public Builder setBorderColor(int color) {
            widget.setBorderColor(color);
            return this;
        }

        public Builder setShiftEnable(boolean shiftEnable) {
            widget.setShiftEnable(shiftEnable);
            return this;
        }

        public Builder setGravity(int gravity) {
            widget.setGravity(gravity);
            return this;
        }

        public Builder setBmpCtrl(Bitmap bmpCtrl) {
            widget.setBmpCtrl(bmpCtrl);
            return this;
        }

        public Builder setBmpDel(Bitmap bmpDel) {
            widget.setBmpDel(bmpDel);
            return this;
        }

        public Builder setBmpCpy(Bitmap bmpCpy) {
            widget.setBmpCpy(bmpCpy);
            return this;
        }

        public Builder setBmpMir(Bitmap bmpMir) {
            widget.setBmpMir(bmpMir);
            return this;
        }

        /**
         * Order matters. The display must exist first. setImageDispRect runs initCtrl to fill the
         * source corners before setDisplayRect uses them for first placement, radius limits and
         * the button mapping. Color is applied last, to the final display.
         */
        public CtrlTransWidget create() {
            if (mCtrlBean != null) {
                TransformDisplay display = mCtrlBean.createDisplay(mContext);
                widget.setDisplay(display);
            }
            if (widget.getDisplay() == null) {
                // Guarantees a non-null display, which the setCtrlBean call below relies on.
                widget.setDisplay(new TextDisplay(mContext, ""));
            }
            if (mPaintSize != 0 && widget.getDisplay() != null) {
                widget.getDisplay().setTextSize(mPaintSize);
            }
            if (mImageDisplayRect != null) {
                widget.setImageDispRect(mImageDisplayRect);
            }
            if (mDisplayRect != null) {
                widget.setDisplayRect(mDisplayRect);
            }
            if (mPaintColor != 0) {
                widget.setColor(mPaintColor);
            }
            // Called even when no bean was loaded, passing null.
            widget.getDisplay().setCtrlBean(mCtrlBean);
            return widget;
        }
    }

    /**
     * Does not call init(), so mBorderPaint stays null until init() runs; setBorderColor before
     * that would fail.
     */
    public CtrlTransWidget(Context context) {
        mContext = context;
    }

    /**
     * Shared by the other constructors and by clone(). The button bitmaps are set before init(),
     * which does not read them.
     */
    private CtrlTransWidget(Context context, Bitmap bmpCtrl, Bitmap bmpDel,
                            Bitmap bmpCpy, Bitmap bmpMir) {
        mContext = context;
        mBmpCtrl = bmpCtrl;
        mBmpDel = bmpDel;
        mBmpCpy = bmpCpy;
        mBmpMir = bmpMir;
        init();
    }

    public CtrlTransWidget(Context context, Bitmap bmp, Bitmap bmpCtrl,
                           Bitmap bmpDel, Bitmap bmpCpy, Bitmap bmpMir) {
        this(context, bmpCtrl, bmpDel, bmpCpy, bmpMir);
        mDisplay = new BitmapDisplay(context, bmp);
    }

    public CtrlTransWidget(Context context, String text, Bitmap bmpCtrl,
                           Bitmap bmpDel, Bitmap bmpCpy, Bitmap bmpMir) {
        this(context, text, bmpCtrl, bmpDel, bmpCpy, bmpMir, false);
    }

    /**
     * useOutline selects the stroked text display instead of the plain one.
     */
    public CtrlTransWidget(Context context, String text, Bitmap bmpCtrl,
                           Bitmap bmpDel, Bitmap bmpCpy, Bitmap bmpMir, boolean useOutline) {
        this(context, bmpCtrl, bmpDel, bmpCpy, bmpMir);
        if (useOutline) {
            mDisplay = new StrokeTextDisplay(context, text);
        } else {
            mDisplay = new TextDisplay(context, text);
        }
    }

    /**
     * Touch tolerance is 10 dp. The border is a white, anti-aliased, 3 px stroke.
     */
    public void init() {
        mTouchThrhlf = UIUtils.dp2px(mContext, 10);
        // 画笔初始化
        mBorderPaint = new Paint();

        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3);
        mBorderPaint.setColor(Color.WHITE);

        // Gravity 4 matches no explicit case in getDisplayDestPoint, so first placement defaults
        // to the canvas center.
        mGravity = 4;
        mShiftEnable = false;
    }

    public void setDisplay(TransformDisplay display) {
        mDisplay = display;
    }

    public void setOnDeleteClickListener(OnButtonClickListener l) {
        mlClick = l;
    }

    /**
     * Does nothing unless the display is enabled. Button positions here are relative to the
     * untransformed display; ensureCtrlPosition later replaces them with screen positions.
     * Example: a 200x100 display with a 40x40 control bitmap gives mCtrlX=180, mCtrlY=80, centered
     * on corner (200,100).
     */
    private void initCtrl() {
        if (mDisplay != null && mDisplay.enable()) {
            float width = mDisplay.getOriginalWidth();
            float height = mDisplay.getOriginalHeight();
            if (mBmpCtrl != null) {
                mCtrlX = width - (mBmpCtrl.getWidth() / 2f);
                mCtrlY = height - (mBmpCtrl.getHeight() / 2f);
            }
            if (mBmpDel != null) {
                mDelX = -mBmpDel.getWidth() / 2f;
                mDelY = -mBmpDel.getHeight() / 2f;
            }
            if (mBmpCpy != null) {
                mCpyX = -mBmpCpy.getWidth() / 2f;
                mCpyY = -mBmpCpy.getHeight() / 2f;
            }
            if (mBmpMir != null) {
                mMirX = -mBmpMir.getWidth() / 2f;
                mMirY = -mBmpMir.getHeight() / 2f;
            }

            mPtsSrc[0] = width;
            mPtsSrc[1] = height;
            mPtsSrc[2] = width;
            mPtsSrc[3] = 0;
            mPtsSrc[4] = 0;
            mPtsSrc[5] = 0;
            mPtsSrc[6] = 0;
            mPtsSrc[7] = height;
            // Each corner is copied twice so that mLinSrc holds four closed edges for drawLines.
            mLinSrc[0] = mLinSrc[8] = mPtsSrc[0];
            mLinSrc[1] = mLinSrc[9] = mPtsSrc[1];
            mLinSrc[2] = mLinSrc[14] = mPtsSrc[2];
            mLinSrc[3] = mLinSrc[15] = mPtsSrc[3];
            mLinSrc[4] = mLinSrc[12] = mPtsSrc[4];
            mLinSrc[5] = mLinSrc[13] = mPtsSrc[5];
            mLinSrc[6] = mLinSrc[10] = mPtsSrc[6];
            mLinSrc[7] = mLinSrc[11] = mPtsSrc[7];
        }
    }

    /**
     * 显示控制按钮和边框
     */
    public void showCtrl(boolean show, boolean showBorder) {
        // With no button bitmaps at all, thumbs stay hidden whatever show asks for.
        if ((mBmpCpy == null) && (mBmpCtrl == null) && (mBmpDel == null)
                && (mBmpMir == null)) {
            mbShowThmb = false;
        } else {
            mbShowThmb = show;
        }
        // The border is shown only when setShowBorderEnable(true) allowed it.
        mbShowBorder = !mbShowBorderEnable ? false : showBorder;
    }

    /**
     * 判断是否在控制按钮上
     *
     * @param x 当前触点x坐标
     * @param y 当前触点y坐标
     */
    private boolean isPointInCtrl(float x, float y) {
        // The hit box is the bitmap grown by mTouchThrhlf on every side, with strict bounds.
        // Example: mCtrlX=180, width 40, threshold 30 px accepts x in (150, 250). Hidden thumbs
        // never hit.
        if (mbShowThmb && mBmpCtrl != null) {
            if (x > mCtrlX - mTouchThrhlf
                    && x < mCtrlX + mBmpCtrl.getWidth() + mTouchThrhlf
                    && y > mCtrlY - mTouchThrhlf
                    && y < mCtrlY + mBmpCtrl.getHeight() + mTouchThrhlf) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否在删除按钮上
     *
     * @param x 当前触点x坐标
     * @param y 当前触点y坐标
     */
    private boolean isPointInDelete(float x, float y) {
        // Same grown-box test as the control button, using the delete bitmap position.
        if (mbShowThmb && mBmpDel != null) {
            if (x > mDelX - mTouchThrhlf
                    && x < mDelX + mBmpDel.getWidth() + mTouchThrhlf
                    && y > mDelY - mTouchThrhlf
                    && y < mDelY + mBmpDel.getHeight() + mTouchThrhlf) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否在复制按钮上
     */
    private boolean isPointInCopy(float x, float y) {
        // Same grown-box test, using the copy bitmap position.
        if (mbShowThmb && mBmpCpy != null) {
            if (x > mCpyX - mTouchThrhlf
                    && x < mCpyX + mBmpCpy.getWidth() + mTouchThrhlf
                    && y > mCpyY - mTouchThrhlf
                    && y < mCpyY + mBmpCpy.getHeight() + mTouchThrhlf) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否在镜像按钮上
     */
    private boolean isPointInMirror(float x, float y) {
        // Same grown-box test, using the mirror bitmap position.
        if (mbShowThmb && mBmpMir != null) {
            if (x > mMirX - mTouchThrhlf
                    && x < mMirX + mBmpMir.getWidth() + mTouchThrhlf
                    && y > mMirY - mTouchThrhlf
                    && y < mMirY + mBmpMir.getHeight() + mTouchThrhlf) {
                return true;
            }
        }
        return false;
    }

    /**
     * Measures half the mapped distance from corner (w,h) to corner (0,0) and scales the display
     * uniformly into [min, max]. Example: a 100 px diagonal gives dxy=50; with min 80 the scale is
     * 1.6. Only the border is remapped here; button positions wait for ensureCtrlPosition.
     */
    private void ensureWidgetSize() {
        if (autoSize && mDisplay != null) {
            mDisplay.getDisplayMatrix().mapPoints(mPtsDst, mPtsSrc);

            float x0 = mPtsDst[0], y0 = mPtsDst[1], x1 = mPtsDst[4], y1 = mPtsDst[5];

            double dx = x1 - x0;
            double dy = y1 - y0;
            double dxy = Math.sqrt(dx * dx + dy * dy);

            dxy = dxy / 2f;

            if (dxy < mMinWidgetRadius) {
                float scale = (float) (mMinWidgetRadius / dxy);
                mDisplay.scale(scale, scale);
                mDisplay.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);
            } else if (dxy > mMaxWidgetRadius) {
                float scale = (float) (mMaxWidgetRadius / dxy);
                mDisplay.scale(scale, scale);
                mDisplay.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);
            }
        }
    }

    /**
     * Computes a shift that pulls the display back into its display rect. Horizontally, when the
     * rect is wider than the text, the center must lie in [left, right]; otherwise the center must
     * stay within half a text width of the rect center. Vertically, the text box must fit between
     * top and bottom. Example: left 0, right 1000, centerX -50, text width 200 gives a move of
     * +50.
     */
    private void ensureWidgetPosition() {
        if (mDisplay != null && mDisplay.getDisplayRectF() != null) {
            boolean needFill = false;
            float dl = (mDisplay.getDisplayRectF().left
                    + mDisplay.getDisplayRectF().width() / 2 - (mDisplay
                    .getCenterX() + mDisplay.getTextWidth() / 2));
            if (mDisplay.getDisplayRectF().width() > mDisplay.getTextWidth()) {
                dl = mDisplay.getDisplayRectF().left - mDisplay.getCenterX();
            }

            if (dl > 0) {
                needFill = true;
            } else {
                dl = 0;
            }

            float dr = mDisplay.getDisplayRectF().right
                    - mDisplay.getDisplayRectF().width() / 2
                    - (mDisplay.getCenterX() - (mDisplay.getTextWidth() / 2));
            if (mDisplay.getDisplayRectF().width() > mDisplay.getTextWidth()) {
                dr = mDisplay.getDisplayRectF().right - mDisplay.getCenterX();
            }
            if (dr < 0) {
                // A right-edge overshoot replaces any left correction, so when both apply the move
                // goes left.
                dl = dr;
                needFill = true;
            }
            float dt = mDisplay.getDisplayRectF().top - mDisplay.getCenterY()
                    + (mDisplay.getTextHeight() / 2);
            if (dt > 0) {
                needFill = true;
            } else {
                dt = 0;
            }
            float db = mDisplay.getDisplayRectF().bottom
                    - mDisplay.getCenterY() - (mDisplay.getTextHeight() / 2);
            if (db < 0) {
                // Likewise a bottom overshoot replaces the top correction.
                dt = db;
                needFill = true;
            }

            if (needFill) {
                mDisplay.move(dl, dt);
            }
        }
    }

    /**
     * Remaps corners and border from the current matrix and centers each bitmap on its corner:
     * control on (w,h), copy on (w,0), delete on (0,0), mirror on (0,h).
     */
    private void ensureCtrlPosition() {
        if (mDisplay != null) {
            mDisplay.getDisplayMatrix().mapPoints(mPtsDst, mPtsSrc);
            mDisplay.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);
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
    }

    /**
     * Tries each mapped corner in turn as the control position until the whole control bitmap fits
     * inside mRectCanvas. It then rotates mPtsSrc so that corner becomes index 0. It requires
     * mBmpCtrl to be non-null. With no canvas rect it stops after placing the control at corner 0.
     */
    private void ensureCtrlInDisplay() {
        if (mDisplay != null) {
            mDisplay.getDisplayMatrix().mapPoints(mPtsDst, mPtsSrc);

            // i is kept outside the loop because it becomes the rotation start. If no corner fits,
            // i ends at 4, and the modulo below leaves the order unchanged.
            int i = 0;
            for (i = 0; i < 4; i++) {
                mCtrlX = mPtsDst[i * 2];
                mCtrlY = mPtsDst[i * 2 + 1];
                mCtrlX -= mBmpCtrl.getWidth() / 2f;
                mCtrlY -= mBmpCtrl.getHeight() / 2f;

                if (mRectCanvas != null) {
                    if (mRectCanvas.contains(mCtrlX, mCtrlY,
                            mCtrlX + mBmpCtrl.getWidth(), mCtrlY
                                    + mBmpCtrl.getHeight())) {
                        break;
                    }
                } else {
                    return;
                }
            }

            float[] indexs = new float[8];
            // Example: with i=2 the new order is P2, P3, P0, P1, because (k*2)%8 wraps the index.
            for (int j = 0, k = i; k < i + 4; k++) {
                indexs[j++] = mPtsSrc[k * 2 % 8];
                indexs[j++] = mPtsSrc[k * 2 % 8 + 1];
            }

            mPtsSrc = indexs;
        }
    }

    /**
     * 拖动控制按钮时的缩放比例
     *
     * @param x 当前触点x坐标
     * @param y 当前触点y坐标
     * @return 缩放比例
     */
    private float getScale(float x, float y) {
        // Ratio of the current distance from the display center to the previous one. Example: 100
        // px before and 150 px now gives 1.5. Returns 0 with no display.
        if (mDisplay == null) {
            return 0;
        }

        double d0 = Math.sqrt(
                (mLastX0 - mDisplay.getCenterX()) * (mLastX0 - mDisplay.getCenterX()) + (mLastY0 - mDisplay.getCenterY())
                        * (mLastY0 - mDisplay.getCenterY()));

        double d1 = Math.sqrt((x - mDisplay.getCenterX())
                * (x - mDisplay.getCenterX()) + (y - mDisplay.getCenterY())
                * (y - mDisplay.getCenterY()));

        return (float) (d1 / d0);
    }

    /**
     * 双指缩放过程中的缩放比例
     *
     * @return 缩放比例
     */
    private float getScale(float x0, float y0, float x1, float y1) {
        // Ratio of the current finger spread to the previous spread. Example: 200 px growing to
        // 100 px gives 0.5.
        double d0 = Math.sqrt(
                ((mLastX0 - mLastX1) * (mLastX0 - mLastX1) + (mLastY0 - mLastY1)
                        * (mLastY0 - mLastY1))
        );

        double d1 = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));

        return (float) (d1 / d0);
    }

    /**
     * 拖动控制按钮时的旋转角度
     *
     * @param x 当前触点x坐标
     * @param y 当前触点y坐标
     * @return 旋转角度
     */
    private float getRotate(float x, float y) {
        // Full-circle angle of each vector from the center: atan covers (-90°, 90°), and adding pi
        // handles vectors with negative x. Returns the change in degrees. Example: from (+10,0) to
        // (0,+10), atan of +infinity is 90°, so the result is 90.
        if (mDisplay == null) {
            return 0;
        }

        double d0 = mLastY0 - mDisplay.getCenterY();
        double d1 = mLastX0 - mDisplay.getCenterX();
        double r0 = Math.atan(d0 / d1);
        if (d1 < 0) {
            r0 += Math.PI;
        }

        double d2 = y - mDisplay.getCenterY();
        double d3 = x - mDisplay.getCenterX();
        double r1 = Math.atan(d2 / d3);
        if (d3 < 0) {
            r1 += Math.PI;
        }

        return (float) ((r1 - r0) * 180 / Math.PI);
    }

    /**
     * 双指旋转过程中的旋转角度
     *
     * @return 旋转角度
     */
    private float getRotate(float x0, float y0, float x1, float y1) {
        // Same angle method, applied to the vector from pointer 1 to pointer 0.
        double d0 = mLastY0 - mLastY1;
        double d1 = mLastX0 - mLastX1;
        double r0 = Math.atan(d0 / d1);
        if (d1 < 0) {
            r0 += Math.PI;
        }

        double d2 = y0 - y1;
        double d3 = x0 - x1;
        double r1 = Math.atan(d2 / d3);
        if (d3 < 0) {
            r1 += Math.PI;
        }

        return (float) ((r1 - r0) * 180 / Math.PI);
    }

    /**
     * 设置画布区域
     *
     * @param rect 区域
     */
    public void setDisplayRect(RectF rect) {
        // Keeps the gravity and shift already stored on the widget.
        setDisplayRect(rect, mGravity, mShiftEnable);
    }

    public void setDisplayRect(RectF rect, int gravity) {
        setDisplayRect(rect, gravity, mShiftEnable);
    }

    /**
     * Ignored unless the rect is non-null and the display is enabled. Only the first call moves
     * the display center to the gravity target. Example: an 800x600 canvas gives a half-diagonal
     * of 500, so min = suggested width or 50 and max = 500.
     */
    public void setDisplayRect(RectF rect, int gravity, boolean shiftEnable) {
        if (rect != null && mDisplay != null && mDisplay.enable()) {
            mGravity = gravity;
            mShiftEnable = shiftEnable;
            mRectCanvas = rect;
            if (mbFirstLoad && mDisplay.enable()) {
                PointF p = getDisplayDestPoint(gravity, shiftEnable);
                mDisplay.move(p.x - mDisplay.getCenterX(),
                        p.y - mDisplay.getCenterY());
                mbFirstLoad = false;
            }
            mDisplay.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);
            double diagonal = Math.sqrt(rect.width() * rect.width() + rect.height() * rect.height()) / 2f;
            this.mMinWidgetRadius = getSuggestMinWidget() != 0 ? getSuggestMinWidget() : (float) (diagonal * 0.1);
            this.mMaxWidgetRadius = (float) (1.0 * diagonal);
            ensureCtrlPosition();
        }
    }

    /**
     * Requires mRectCanvas to be set. Gravity 0 centers x and moves y padding past the current
     * center. Gravity 1 centers y and moves x. Gravity 2 gives x = width - padding - centerX.
     * Gravity 3 gives y = height - padding - centerY. Any other value uses the canvas center.
     * Shift adds a further padding in the same direction.
     */
    private PointF getDisplayDestPoint(int gravity, boolean shiftEnable) {
        if (mDisplay == null) {
            return new PointF(0, 0);
        }
        int padding = UIUtils.dp2px(mContext, DEFAULT_PADDING);
        int shiftPadding = UIUtils.dp2px(mContext, DEFAULT_PADDING);
        float x, y;
        switch (gravity) {
            case 0:
                x = mRectCanvas.centerX();
                y = mDisplay.getCenterY() + padding;
                if (shiftEnable) {
                    y += shiftPadding;
                }
                break;
            case 1:
                x = mDisplay.getCenterX() + padding;
                y = mRectCanvas.centerY();
                if (shiftEnable) {
                    x += shiftPadding;
                }
                break;
            case 2:
                x = mRectCanvas.width() - padding - mDisplay.getCenterX();
                y = mRectCanvas.centerY();
                if (shiftEnable) {
                    x -= shiftPadding;
                }
                break;
            case 3:
                x = mRectCanvas.centerX();
                y = mRectCanvas.height() - padding - mDisplay.getCenterY();
                if (shiftEnable) {
                    y -= shiftPadding;
                }
                break;
            default:
                x = mRectCanvas.centerX();
                y = mRectCanvas.centerY();
                if (shiftEnable) {
                    x += shiftPadding;
                    y += shiftPadding;
                }
                break;
        }
        return new PointF(x, y);
    }

    /**
     * Checks the control, copy, mirror and delete bitmaps in that order. A later bitmap replaces
     * the value only if it is wider than the current pick's full width. Example: control 60 gives
     * 30; copy 50 is not above 60, so 30 stays. Returns 0 with no bitmaps, and the caller then
     * uses 10% of the diagonal.
     */
    private float getSuggestMinWidget() {
        if (suggestMinWidget != 0) {
            return suggestMinWidget;
        }
        if (mBmpCtrl != null && mBmpCtrl.getWidth() > suggestMinWidget * 2) {
            suggestMinWidget = mBmpCtrl.getWidth() / 2f;
        }
        if (mBmpCpy != null && mBmpCpy.getWidth() > suggestMinWidget * 2) {
            suggestMinWidget = mBmpCpy.getWidth() / 2f;
        }
        if (mBmpMir != null && mBmpMir.getWidth() > suggestMinWidget * 2) {
            suggestMinWidget = mBmpMir.getWidth() / 2f;
        }
        if (mBmpDel != null && mBmpDel.getWidth() > suggestMinWidget * 2) {
            suggestMinWidget = mBmpDel.getWidth() / 2f;
        }
        return suggestMinWidget;
    }

    /**
     * 设置贴图显示区域
     */
    public void setImageDispRect(RectF dispRect) {
        // Recomputes the source corners after the display's rect changes. Screen positions wait
        // for the next ensureCtrlPosition.
        if (mDisplay != null) {
            mDisplay.setDisplayRect(dispRect);
            initCtrl();
        }
    }

    /**
     * 缩放元素
     */
    public void scale(float sx, float sy) {
        // Buttons and border are not remapped here.
        if (mDisplay != null) {
            mDisplay.scale(sx, sy);
        }
    }

    /**
     * 设置元素颜色
     */
    public void setColor(int color) {
        if (mDisplay != null) {
            mDisplay.setColor(color);
        }
    }

    /**
     * 设置元素字体
     */
    public void setTypeface(Typeface typeface) {
        // A new typeface can change the size, so corners, buttons and rect fitting are all redone.
        if (mDisplay != null) {
            mDisplay.setTypeface(typeface);
            initCtrl();
            ensureCtrlPosition();
            ensureWidgetPosition();
        }
    }

    /**
     * Empty text with a listener reports a delete and returns; empty text without a listener keeps
     * the old text. The position is fixed before the buttons so they follow the moved display.
     */
    void applyText(String content) {
        if (mDisplay != null && mDisplay.getDisplayRectF() != null) {
            if (TextUtils.isEmpty(content)) {
                if (mlClick != null) {
                    mlClick.onDeleteClick(this);
                    return;
                }
            } else {
                mDisplay.setText(content);
            }
            initCtrl();
            ensureWidgetPosition();
            ensureCtrlPosition();
        }
    }

    /**
     * Returns an empty string when there is no display.
     */
    public CharSequence getText() {
        return mDisplay == null ? "" : mDisplay.getText();
    }

    public void setHint(CharSequence text) {
        // Applied only to text-type displays.
        if (mDisplay != null && mDisplay.isTextType()) {
            mDisplay.setHint(text);
        }
    }

    public TransformDisplay getDisplay() {
        return mDisplay;
    }

    /**
     * Border and buttons are drawn after the display so they sit on top.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mDisplay != null) {
            mDisplay.draw(canvas);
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
    }

    /**
     * Gestures with three or more pointers are ignored and return false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean bValidEvent = false;
        switch (event.getPointerCount()) {
            case 1:
                bValidEvent = handleSingleTouchEvent(event);
                break;

            case 2:
                bValidEvent = handleMultiTouchEvent(event);
                break;
            default:
                break;
        }
        return bValidEvent;
    }

    /**
     * Returns false when a down misses the buttons and the body, so the event can go elsewhere.
     * The hit order is control, delete, copy, mirror, then body.
     */
    private boolean handleSingleTouchEvent(MotionEvent event) {
        boolean action = false;
        if (mDisplay != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtils.d(TAG, "single touch=action down");
                    action = true;
                    mLastX0 = mLastX1 = event.getX();
                    mLastY0 = mLastY1 = event.getY();
                    // Remembers border visibility at press time. With borders enabled, a tap calls
                    // onWidgetClick only if the border was already visible when the finger went
                    // down.
                    mbShowBorderWhenTouchDown = mbShowBorder;
                    if (isPointInCtrl(mLastX0, mLastY0) && mBmpCtrl != null) {
                        mbTouchCtrl = true;
                    } else if (isPointInDelete(mLastX0, mLastY0)
                            && mBmpDel != null) {
                        mbTouchDel = true;
                    } else if (isPointInCopy(mLastX0, mLastY0)
                            && mBmpCpy != null) {
                        mbTouchCpy = true;
                    } else if (isPointInMirror(mLastX0, mLastY0)
                            && mBmpMir != null) {
                        mbTouchMir = true;
                    } else {
                        if (mDisplay.isPointInDisp(mLastX0, mLastY0)) {
                            mbTouchDisp = true;
                        } else {
                            Log.e("ggg", "mTouch=" + mbTouchDisp);
                            action = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    LogUtils.d(TAG, "single touch=action up or action cancel");
                    // Tap distance is measured from the down point (mLastX1/Y1), not from the last
                    // move.
                    float dx = Math.abs(event.getX() - mLastX1);
                    float dy = Math.abs(event.getY() - mLastY1);
                    if (mbTouchDisp && dx < mTouchThrhlf && dy < mTouchThrhlf && mlClick != null) {
                        if (!mbShowBorderEnable) {
                            mlClick.onWidgetClick(this);
                        } else {
                            if (mbShowBorderWhenTouchDown) {
                                mlClick.onWidgetClick(this);
                            }
                        }
                    }
                    // After a body drag or control drag, the widget is clamped in size, then
                    // pulled back inside, then the buttons follow.
                    if (mbTouchDisp || mbTouchCtrl) {
                        mbTouchDisp = false;
                        mbTouchCtrl = false;
                        // 调整大小和位置
                        ensureWidgetSize();
                        ensureWidgetPosition();
                        ensureCtrlPosition();
                        action = true;
                    }
                    if (mbTouchDel) {
                        mbTouchDel = false;
                        if (dx < mTouchThrhlf && dy < mTouchThrhlf
                                && mlClick != null) {
                            // 回调删除事件
                            mlClick.onDeleteClick(this);
                        }
                        action = true;
                    }
                    if (mbTouchCpy) {
                        mbTouchCpy = false;
                        if (dx < mTouchThrhlf && dy < mTouchThrhlf
                                && mlClick != null) {
                            // 回调复制事件
                            mlClick.onCopyClick(this);
                        }
                        action = true;
                    }
                    if (mbTouchMir) {
                        mbTouchMir = false;
                        if (dx < mTouchThrhlf && dy < mTouchThrhlf) {
                            mDisplay.mirror(false, true);
                        }
                        action = true;
                    }
                    Log.e("ggg", "mTouch=" + mbTouchDisp);
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtils.d(TAG, "single touch=action move");
                    action = true;
                    // Presses that began on delete, copy or mirror do not drag.
                    if (mbTouchDel || mbTouchCpy || mbTouchMir) {
                        break;
                    }
                    float dx2 = event.getX() - mLastX0;
                    float dy2 = event.getY() - mLastY0;
                    Log.e("ggg", "mTouch=" + mbTouchDisp);
                    if (mbTouchDisp) {
                        mDisplay.move(dx2, dy2);
                        mCtrlX += dx2;
                        mCtrlY += dy2;
                    } else if (mbTouchCtrl) {
                        mCtrlX += dx2;
                        mCtrlY += dy2;
                        // Scale and rotation are relative to the previous move point, so each
                        // event applies an increment; the reference is then updated below.
                        float scale = getScale(event.getX(), event.getY());
                        mDisplay.scale(scale, scale);
                        mDisplay.rotate(
                                getRotate(event.getX(), event.getY()));
                    } else {
                        action = false;
                    }

                    mDisplay.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);

                    mLastX0 = event.getX();
                    mLastY0 = event.getY();

                    // Buttons are refreshed on every single-finger move, overwriting the offsets
                    // added above.
                    ensureCtrlPosition();
                    break;
                default:
                    break;
            }
        }
        return action;
    }

    /**
     * Any two-pointer event clears mbTouchDisp, so a later single-finger up is not taken as a tap.
     * Returns true whenever a display exists.
     */
    private boolean handleMultiTouchEvent(MotionEvent event) {
        boolean action = false;
        if (mDisplay != null) {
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
                    float x0 = event.getX(0);
                    float y0 = event.getY(0);
                    float x1 = event.getX(1);
                    float y1 = event.getY(1);
                    // Translation is the mean of both pointer deltas. Example: pointer 0 moves +10
                    // and pointer 1 moves +20, so dx is 15.
                    float dx = (x0 - mLastX0 + x1 - mLastX1) / 2.0f;
                    float dy = (y0 - mLastY0 + y1 - mLastY1) / 2.0f;

                    mDisplay.move(dx, dy);

                    float scale = getScale(x0, y0, x1, y1);
                    mDisplay.scale(scale, scale);

                    float rotate = getRotate(x0, y0, x1, y1);
                    mDisplay.rotate(rotate);

                    // Only the border follows during the gesture; buttons are refreshed at pointer
                    // up.
                    mDisplay.getDisplayMatrix().mapPoints(mLinDst, mLinSrc);

                    mLastX0 = x0;
                    mLastY0 = y0;
                    mLastX1 = x1;
                    mLastY1 = y1;

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    LogUtils.d(TAG, "multi touch=action up");
                    //定位
                    ensureWidgetSize();
                    ensureWidgetPosition();
                    ensureCtrlPosition();
                    break;
                default:
                    break;
            }
            action = true;
        }
        return action;
    }

    /**
     * Builds a copy with the same button bitmaps, flags and a cloned display. mbFirstLoad is
     * copied so a placed widget is not re-centered. Thumb and border visibility start hidden. The
     * image rect is set after the canvas rect, so the final ensureCtrlPosition maps the freshly
     * computed corners.
     */
    @Override
    public CtrlTransWidget clone() {
        CtrlTransWidget w = new CtrlTransWidget(mContext, mBmpCtrl, mBmpDel,
                mBmpCpy, mBmpMir);
        w.mbFirstLoad = mbFirstLoad;
        w.mShiftEnable = mShiftEnable;
        w.mGravity = mGravity;
        w.autoSize = autoSize;
        w.mbShowBorderEnable = mbShowBorderEnable;
        if (mDisplay != null) {
            w.mDisplay = mDisplay.clone();
        }
        w.setDisplayRect(mRectCanvas);
        if (mDisplay != null && mDisplay.getDisplayRectF() != null) {
            w.setImageDispRect(mDisplay.getDisplayRectF());
        }
        w.setOnDeleteClickListener(mlClick);
        w.setBorderColor(mBorderColor);
        w.ensureWidgetPosition();
        w.ensureCtrlPosition();
        return w;
    }

    public Bitmap getBmpCtrl() {
        return mBmpCtrl;
    }

    /**
     * Button setters do not move anything; new sizes take effect at the next initCtrl or
     * ensureCtrlPosition.
     */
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
     * init() must have run, because this writes to mBorderPaint.
     */
    public void setBorderColor(int color) {
        this.mBorderColor = color;
        this.mBorderPaint.setColor(color);
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * Affects showCtrl's border choice and the tap rule on release.
     */
    public void setShowBorderEnable(boolean enable) {
        this.mbShowBorderEnable = enable;
    }

    /**
     * Only affects a placement that has not happened yet (mbFirstLoad still true).
     */
    public void setGravity(int gravity) {
        this.mGravity = gravity;
    }

    public boolean isShiftEnable() {
        return mShiftEnable;
    }

    public void setShiftEnable(boolean enable) {
        this.mShiftEnable = enable;
    }

    /**
     * Drops the button references only. Later showCtrl calls then keep thumbs hidden, and the
     * display is untouched.
     */
    public void destroy() {
        mBmpCtrl = null;
        mBmpDel = null;
        mBmpCpy = null;
        mBmpMir = null;
    }
}

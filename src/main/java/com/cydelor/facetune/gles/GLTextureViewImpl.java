/*
 * Shows a picture on an OpenGL TextureView and turns touches into either view transforms or brush
 * strokes for the EffectRender. Two fingers always pan and pinch; with moveFlag set, one finger
 * pans and a double tap toggles an 8x zoom, all by editing transformMatrix and passing it to
 * setTransform. Otherwise each touch is mapped through the inverse of that matrix into picture
 * pixels, sent to the renderer, and for moves recorded in pathMap under the current stroke number.
 * Snap-backs and zoom toggles go through matrixAnimation, whose refreshes are posted to the
 * Handler from setHandler, so setHandler must be called before touches, animations or onDestroy.
 */
package com.cydelor.facetune.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class GLTextureViewImpl extends BaseGLTextureView implements View.OnTouchListener, MatrixAnimation.OnRefreshListener {

    /**
     * View size stored on the first onSurfaceTextureAvailable and used for preview fitting and
     * touch mapping.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Picture size in pixels from setPicSize; it must be set before the surface becomes available,
     * since preview fitting and touch scaling use it.
     */
    private int picwidth;
    private int picheight;

    /**
     * Picture size after fitting inside the view with its aspect ratio kept.
     */
    private int preViewWidth;
    private int preViewHeight;

    /**
     * pathcount is the key of the stroke being recorded and pointcount the next index inside it;
     * each move stores x then y at two consecutive indices.
     */
    private int pathcount;
    private int pointcount;

    private Context mContext;

    private EffectRender renderer;

    /**
     * Starts false, so every touch is ignored until setIsCanTouch(true).
     */
    private boolean isCanTouch = false;

    private String filepath;

    private boolean firstCreateFlag;

    private Callback mCallback;

    private RenderDoneCallback mRenderDoneCallback;

    /**
     * Pans, pinches and animations all edit this one instance, and its inverse maps touches back
     * to picture space.
     */
    protected Matrix transformMatrix = null;

    // 最大缩放倍数
    private static final float MAX_ZOOM = 8.0f;

    // 双击判定的最大距离
    private static int MAX_DCLICK_DIS = 50;
    /**
     * Static so MAX_DCLICK_DIS is converted from dip to pixels once per process; converting again
     * for another instance would scale the already converted value.
     */
    private static boolean sNeedDipToPix = true;

    // 双击判定的最大间隔时间
    private static final int MAX_DCLICK_TIME = 300;

    /**
     * True only after a one-finger ACTION_DOWN in move mode; cleared when a second finger arrives,
     * so the finger left after a pinch does not pan until a new down.
     */
    private boolean mIsSingleTouch = false;

    /**
     * Down time of the last tap that was not taken as a double tap.
     */
    private long mLastTapTime = 0;

    /**
     * Finger 0 positions live in lastX/lastY and finger 1 in secondLastX/secondLastY, updated
     * after each step so pan and pinch deltas are incremental; downX/downY keep the press point
     * for click detection.
     */
    protected float lastX;
    protected float lastY;
    protected float downX;
    protected float downY;

    protected float secondLastX;
    protected float secondLastY;

    /**
     * 坐标转换（屏幕坐标－》纹理坐标）的结果
     */
    private float mLastNorX; // 上次的坐标计算结果
    private float mLastNorY; // 上次的坐标计算结果


    protected MatrixAnimation matrixAnimation = null;

    private Handler mHandler;

    private String TAG = "GLTextureViewImpl";

    /**
     * Chooses what one finger does: true pans the view, false paints.
     */
    private boolean moveFlag;

    /**
     * Strokes keyed by pathcount; each SparseArray holds x,y pairs in picture pixels at indices
     * 0,1 then 2,3 and so on.
     */
    private Map<Integer, SparseArray<Float>> pathMap = new HashMap<>();

    /**
     * Returns the field itself, so callers see and change the live strokes.
     */
    public Map<Integer, SparseArray<Float>> getPathMap() {
        return pathMap;
    }



    public void setCallback(Callback callback) {
        mCallback = callback;
    }
    public void setRenderDoneCallback(RenderDoneCallback renderDoneCallback) {
        mRenderDoneCallback = renderDoneCallback;
    }

    /**
     * For a true flag and a non-zero type it requests a frame; type 1 also reports onActionDone.
     */
    @Override
    public void enentEmpty(boolean is, int type) {
        if (is && type != 0) {
            requestRender();
            if (type == 1 && mRenderDoneCallback != null) {
                mRenderDoneCallback.onActionDone();
            }
        }
    }

    /**
     * Reads the view's content at the picture's size with getBitmap and hands it to the Callback;
     * without a callback nothing is read.
     */
    public void saveBitmap(){
        if (mCallback!=null) {
            mCallback.onCall(getBitmap(picwidth, picheight));
        }
    }

    /**
     * Moves the stroke keyed by size minus one into a new map under key 0 and decrements
     * pathcount, e.g. keys 0,1,2 give up key 2; with one stroke or none it returns an empty map
     * and changes nothing.
     */
    public Map<Integer, SparseArray<Float>> getLastPath() {
        Map<Integer, SparseArray<Float>> map = new HashMap<>();
        if (pathMap.size() > 1) {
            map.put(0, pathMap.get(pathMap.size() - 1));
            pathMap.remove(pathMap.size() - 1);
            pathcount--;
        }
        return map;
    }

    /**
     * Resets recording so the next stroke is stored under key 0.
     */
    public void clearPath() {
        if (pathMap != null) {
            pathMap.clear();
        }
        pathcount = 0;
    }

    public void setfilePath(String imagePath) {
        filepath = imagePath;
    }

    public void setPicSize(int width, int height) {
        picwidth = width;
        picheight = height;
    }

    public void setMoveFlag(boolean moveFlag) {
        this.moveFlag = moveFlag;
    }

    public GLTextureViewImpl(Context context) {
        this(context, null);
    }

    /**
     * Registers itself as touch listener, so all touches arrive in onTouch.
     */
    public GLTextureViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        initAnim();
        mContext = context;
    }

    /**
     * Creates the identity transform and the animator before any touch can use them.
     */
    private void initAnim() {
        transformMatrix = new Matrix();
        matrixAnimation = new MatrixAnimation();
        if (sNeedDipToPix) {
            MAX_DCLICK_DIS = DensityUtil.dip2px(getContext(), MAX_DCLICK_DIS);
            sNeedDipToPix = false;
        }
    }

    /**
     * Keeps the renderer for brush calls from touch handling and also hands it to the base class.
     */
    public void setRenderer(EffectRender renderer) {
        this.renderer = renderer;
        super.setRenderer(renderer);
    }

    public void setIsCanTouch(boolean mIsCanTouch){
        isCanTouch = mIsCanTouch;
    }
    @Override
    protected void init() {
        super.init();
        // Non-opaque so content behind the view shows through transparent pixels.
        setOpaque(false);
    }
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // 计算view的宽度
        if (screenWidth == 0 || screenHeight == 0 && !firstCreateFlag) {
            // Because && binds tighter than ||, this runs while screenWidth is still zero; once a
            // size is stored, later surface sizes are ignored here.
            screenWidth = width;
            screenHeight = height;
            firstCreateFlag = true;
        }

        // Fits the picture into the stored view size keeping its aspect ratio. Example: a
        // 1080x1920 view with a 4000x3000 picture gives 1080x810; a 3000x4000 picture gives ratio
        // 1.333, and 1080*1.333 = 1440 < 1920, so 1080x1440.
        if (picwidth > picheight) {
            preViewWidth = screenWidth;
            preViewHeight = screenWidth * picheight / picwidth;
            if (preViewHeight > screenHeight) {
                float scaleRatio = picwidth * 1.0f / picheight;
                if (scaleRatio == 0) {
                    scaleRatio = 1;
                }
                preViewWidth = (int) (screenHeight * scaleRatio);
                preViewHeight = screenHeight;
            }

        } else {
            float scaleRatio = 1.0f * picheight / picwidth;
            if (screenWidth * scaleRatio < screenHeight) {
                preViewWidth = screenWidth;
                preViewHeight = screenWidth * picheight / picwidth;
            } else {
                preViewWidth = (int) (screenHeight / scaleRatio);
                preViewHeight = screenHeight;
            }
        }
        // Runs last, after screen and preview sizes are stored.
        super.onSurfaceTextureAvailable(surface, width, height);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

        // Drops any zoom or pan before the base pause by installing a fresh identity matrix.
        transformMatrix = new Matrix();
        setTransform(transformMatrix);
        super.onPause();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Removes every callback and message queued on that Handler, including a pending single
        // click, not only this view's; mHandler must have been set.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isCanTouch) { // 如果不可触摸直接返回
            return false;
        }
        // No input while an animation runs, so gestures cannot edit transformMatrix mid-animation.
        if (matrixAnimation.isAnimating()) {
            return false;
        }
        // 首先交给父类处理
        if (super.onTouchEvent(event)) {
            return true;
        }
        // 屏幕上有两个手指
        if (event.getPointerCount() == 2) {
            boolean consumed = false;
            // Two pointers pinch and pan in both modes; clearing the flag keeps the remaining
            // finger from panning until it presses again.
            if (mIsSingleTouch) {
                mIsSingleTouch = false;
            }
            consumed = handleMultiTouch(event);
            if (consumed) {
                invalidate();
                return true;
            }
        } else {
            // In move mode only one-pointer events pan; three or more pointers fall through the
            // switch and are not consumed.
            if (moveFlag) {
                if (super.onTouchEvent(event)) {
                    return true;
                }
                boolean consumed = false;
                switch (event.getPointerCount()) {
                    case 1:
                        // ACTION_DOWN starts a one-finger gesture; other actions are ignored
                        // unless that gesture began with a down here.
                        if (MotionEvent.ACTION_DOWN == event.getAction()) {
                            mIsSingleTouch = true;
                        } else if (!mIsSingleTouch) {
                            break;
                        }
                        consumed = handleSingleTouch(event);
                        break;
                }
                if (consumed) {
                    invalidate();
                }
                return consumed;
            }

            if (event != null) {
                // Composes the current view transform with the fitted preview scale about the view
                // centre, e.g. 1080/1080 = 1 and 810/1920 ≈ 0.42, then inverts it so a touch can
                // be mapped back through both.
                float viewScaleWidth = 1f * preViewWidth / screenWidth;
                float viewScaleHeight = 1f * preViewHeight / screenHeight;
                float[] values = new float[9];
                Matrix tf = new Matrix(transformMatrix);
                // 矩阵的中心点是原图大小的中心点
                tf.preScale(viewScaleWidth, viewScaleHeight, screenWidth/2, screenHeight/2);
                Matrix inverse = new Matrix();
                tf.invert(inverse); // 这边求的逆矩阵

                inverse.getValues(values);
                // values[0] is the inverse's x scale: with no zoom and a preview as wide as the
                // view it is 1 and the brush is left alone. At 4x it is 0.25, so a 4000-wide
                // picture gets radius 4000*0.1*0.25*2 = 200; at 2x it is 0.5 and the radius stays
                // a tenth of the width, 400.
                if (values[0] != 1) {
                    if (values[0] < 0.5) {
                        renderer.setRadius(picwidth * 0.1f * values[0] * 2);
                        renderer.setScale(values[0]);
                    } else {
                        renderer.setRadius(picwidth * 0.1f);
                        renderer.setScale(values[0]);
                    }
                }
                // Applies the inverse's affine rows by hand, then scales from view to picture
                // pixels, e.g. tx 540 in a 1080-wide view of a 4000-wide picture gives 2000.
                float tx = values[0] * event.getX() + values[1] * event.getY() + values[2];
                float ty = values[3] * event.getX() + values[4] * event.getY() + values[5];
                final float normalX = tx / (v.getWidth() * 1.0f) * picwidth;
                final float normalY = ty / (v.getHeight() * 1.0f) * picheight;


                // DOWN opens an empty stroke under pathcount, presses the brush and asks for
                // continuous rendering until UP or CANCEL.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SparseArray<Float> path = new SparseArray<>();
                    if (pathMap == null) {
                        pathMap = new HashMap<>();
                    }
                    pathMap.put(pathcount, path);
                    renderer.handleTouchPress(normalX, normalY);
                    // 坐标转换（上面的转换是屏幕坐标－》纹理坐标）
                    mLastNorX = normalX;
                    mLastNorY = normalY;
                    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    limitFrameRate(30); // 限制帧率，控制触摸点的个数

                    // Only moved points are queued. The task reads its start point from the fields
                    // when it runs, not from the values given to MyRunable, and the fields advance
                    // only inside the task, so consecutive drags join end to end.
                    if ((mLastNorX != normalX) || (mLastNorY != normalY)) {
                        queueEvent(new MyRunable(mLastNorX, mLastNorY, normalX, normalY) {
                            @Override
                            public void run() {
                                renderer.handleTouchDrag(GLTextureViewImpl.this.mLastNorX, GLTextureViewImpl.this.mLastNorY, normalX, normalY); // 执行算法处理相关
                                // 更新坐标（上面的转换是屏幕坐标－》纹理坐标）
                                GLTextureViewImpl.this.mLastNorX = normalX;
                                GLTextureViewImpl.this.mLastNorY = normalY;
                            }
                        });

                        // Points are stored only while a stroke for pathcount exists, that is
                        // after a DOWN.
                        if (pathMap != null && pathMap.size() > pathcount) {
                            pathMap.get(pathcount).put(pointcount++, normalX);
                            pathMap.get(pathcount).put(pointcount++, normalY);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // UP returns to on-demand rendering, reports onActionStart, resets the point
                    // index and advances pathcount so the next DOWN opens a new stroke.
                    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    if (mRenderDoneCallback != null) {
                        mRenderDoneCallback.onActionStart();
                    }
                    pointcount = 0;
                    pathcount++;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // CANCEL does not advance pathcount, so the next DOWN overwrites the cancelled
                    // stroke's entry.
                    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    //调用开始绘制的回调函数
                    if (mRenderDoneCallback != null) {
                        mRenderDoneCallback.onActionStart();
                    }
                }
            }
            // Painting mode consumes every event that does not have two pointers.
            return true;
        }
        return false;
    }


    /**
     * Last factor from handleMultiTouch: the ratio of one move, or the correction applied when the
     * zoom passed MAX_ZOOM.
     */
    private float scale = 1.0f;
    public float getScale() {
        return scale;
    }

    /**
     * Sleeps the calling thread, here the one delivering touches, for the rest of a 1000/rate ms
     * frame since the last call, then restarts the clock; at 30 the frame is 33 ms, so a move 10
     * ms after the last one waits 23 ms.
     */
    protected void limitFrameRate(int rate) {
        long now = SystemClock.elapsedRealtime();
        long frameTime = now - frameStartTimeMs;
        long diffTime = 1000 / rate - frameTime;
        if (diffTime > 0) {
            SystemClock.sleep(diffTime);
        }

        frameStartTimeMs = SystemClock.elapsedRealtime();
    }

    private long frameStartTimeMs;


    protected boolean handleSingleTouch(MotionEvent event) {
        boolean consumed = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // 判断双击
                long currentTapTime = event.getDownTime();
                // A down within 300 ms of the last recorded tap and within MAX_DCLICK_DIS of the
                // last position is a double tap: the pending single click is cancelled and zoom
                // toggles. mLastTapTime is not updated then, so a third quick tap is tested
                // against the same earlier tap.
                if (currentTapTime - mLastTapTime < MAX_DCLICK_TIME
                        && Math.abs(lastX - event.getX(0)) < MAX_DCLICK_DIS
                        && Math.abs(lastY - event.getY(0)) < MAX_DCLICK_DIS) {
                    mHandler.removeCallbacks(mRunSingleClick);
                    toggleZoom();
                } else {
                    mLastTapTime = event.getDownTime();
                    downX = event.getX(0);
                    downY = event.getY(0);
                    lastX = downX;
                    lastY = downY;
                }

                break;

            case MotionEvent.ACTION_UP:
                // Snaps the picture back inside the view first; a press shorter than 300 ms that
                // stayed within MAX_DCLICK_DIS is a click, run after 300 ms unless a double tap
                // cancels it.
                ensureTransform();
                boolean clicked = event.getEventTime() - event.getDownTime() < MAX_DCLICK_TIME &&
                        Math.abs(downX - event.getX(0)) < MAX_DCLICK_DIS &&
                        Math.abs(downY - event.getY(0)) < MAX_DCLICK_DIS;


                if (clicked) {
                    mHandler.postDelayed(mRunSingleClick, MAX_DCLICK_TIME);
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // Pans by the change since the previous event and applies it at once.
                float x = event.getX(0);
                float y = event.getY(0);

                float dx = x - lastX;
                float dy = y - lastY;

                transformMatrix.postTranslate(dx, dy);

                setTransform(transformMatrix);
                lastX = x;
                lastY = y;
                break;

            default:
                consumed = false;
                break;
        }

        return consumed;
    }

    private Runnable mRunSingleClick = new Runnable() {
        @Override
        public void run() {
            handleSingleClick();
        }
    };

    /**
     * Hook for subclasses; returns false here.
     */
    protected boolean handleSingleClick() {
        return false;
    }

    protected boolean handleMultiTouch(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN: { // 多个手指情况下，不断有手指按下
                lastX = event.getX(0);
                lastY = event.getY(0);
                secondLastX = event.getX(1);
                secondLastY = event.getY(1);
                break;
            }
            // Pans by the average movement of both fingers, then scales about their midpoint by
            // the ratio of current to previous finger distance, e.g. 100 px apart moving to 150 px
            // gives 1.5.
            case MotionEvent.ACTION_MOVE: {
                float x0 = event.getX(0);
                float y0 = event.getY(0);
                float x1 = event.getX(1);
                float y1 = event.getY(1);

                float dx = (x0 - lastX + x1 - secondLastX) / 2;
                float dy = (y0 - lastY + y1 - secondLastY) / 2;
                transformMatrix.postTranslate(dx, dy);

                // 获取缩放比例后设置
                scale = getScale(x0, y0, x1, y1);

                transformMatrix.postScale(scale, scale, (x0 + x1) / 2, (y0 + y1) / 2);

                // 最大 MAX_ZOOM 控制
                scale = getScale(transformMatrix);
                // If the total x scale now exceeds MAX_ZOOM, scales back about the same point by
                // MAX_ZOOM/scale, e.g. 10 gives 0.8, leaving 8.
                if (scale > MAX_ZOOM) {
                    scale = MAX_ZOOM / scale;
                    transformMatrix.postScale(scale, scale, (x0 + x1) / 2, (y0 + y1) / 2);
                }

                setTransform(transformMatrix);

                lastX = x0;
                lastY = y0;
                secondLastX = x1;
                secondLastY = y1;
                break;

            }

            // Lifting one of two fingers snaps the picture back inside the view.
            case MotionEvent.ACTION_POINTER_UP:
                ensureTransform();
                break;
        }

        return true;
    }


    /**
     * From identity it animates to an 8x zoom centred on the view; from any other transform it
     * animates back to identity.
     */
    protected boolean toggleZoom() {
        // 放大到最大倍数
        if (transformMatrix.isIdentity()) {
            Matrix tempMatrix = new Matrix(transformMatrix);
            tempMatrix.setScale(MAX_ZOOM,MAX_ZOOM,getWidth()/2.0f,getHeight()/2.0f);
            transformTo(tempMatrix);
        }else {
            transformToIdentify();
        }
        return true;
    }

    /**
     * Maps the view's corners through the transform to get the picture's on-screen bounds.
     * Narrower than the view resets to identity; otherwise it shifts to close a gap on the left or
     * right and top or bottom, e.g. a left edge at 30 gives dx -30, and animates there.
     */
    private void ensureTransform() {
        float[] values = {0, 0, this.getWidth(), this.getHeight()}; // left,top,right,bottom
        transformMatrix.mapPoints(values);
        if (this.getWidth() > values[2] - values[0]) { // 缩小的情况处理(一些边界点的处理－缩小到一定的程度才可以)
            transformToIdentify();
        } else {
            float dx = 0;
            float dy = 0;

            if (values[0] > 0) {  // left>0 左边有空出
                dx = -values[0];
            } else if (values[2] < this.getWidth()) { // right < width 右边有空出
                dx = this.getWidth() - values[2];
            }

            if (values[1] > 0) { // top>0上面有空出
                dy = -values[1];
            } else if (values[3] < this.getHeight()) { // bottom < height 下面有空出
                dy = this.getHeight() - values[3];
            }

            if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
                Matrix tempMatrix = new Matrix(transformMatrix);
                tempMatrix.postTranslate(dx, dy);
                transformTo(tempMatrix);
            }
        }
    }


    /**
     * Ratio of the current finger distance to the one stored in lastX/lastY and
     * secondLastX/secondLastY, so it must run before those fields are updated.
     */
    private float getScale(float x0, float y0, float x1, float y1) {
        // 两个手指最开始的时候的距离
        double div = Math.sqrt((lastX - secondLastX) * (lastX - secondLastX) + (lastY - secondLastY) * (lastY - secondLastY));
        //两个手指移动的时候的距离
        double res = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));

        return (float) (res / div);
    }


    /**
     * Consumes back while an animation runs or the view is zoomed or panned, starting a reset in
     * the latter case; returns false only at identity with no animation.
     */
    public boolean onBackPressed() {
        if (!matrixAnimation.isAnimating()) {
            if (!transformMatrix.isIdentity()) {
                transformToIdentify();
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns MSCALE_X, which equals the zoom only while the matrix has no rotation or skew.
     */
    public float getScale(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[0];
    }


    /**
     * Restores the brush to a tenth of the picture width and scale 1 before animating back to
     * identity.
     */
    public void transformToIdentify() {
        renderer.setRadius(picwidth * 0.1f);
        renderer.setScale(1.0f);
        transformTo(new Matrix());
    }


    /**
     * Hands the current matrix and the target to matrixAnimation with this view as the refresh
     * listener.
     */
    private void transformTo(Matrix tempMatrix) {

        matrixAnimation.startAnimation(transformMatrix, tempMatrix, GLTextureViewImpl.this);
    }

    public Matrix getScaleMatrix(){
        return transformMatrix;
    }
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onRefresh(Matrix matrix) {
        // Applies transformMatrix, not the matrix argument, on the Handler's thread, so the view
        // shows whatever transformMatrix holds when the posted task runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setTransform(transformMatrix);
                postInvalidate();
            }
        });
    }

    /**
     * 保存图片的回调
     */
    public interface Callback {
        public void onCall(Bitmap bitmap);
    }

    /**
     * onActionStart fires when a painting stroke ends by UP or CANCEL; onActionDone fires from
     * enentEmpty with type 1.
     */
    public interface RenderDoneCallback {
        public void onActionStart();
        public void onActionDone();
    }
}

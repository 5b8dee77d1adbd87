/*
 * Renders a bitmap with touch-drawn particle effects on a GLSurfaceView and saves the result at
 * the bitmap's own size. Touch, undo, redo and pause work is queued from the UI thread onto the GL
 * thread, where the particle library and the GL objects are used. onDrawFrame lazily builds two
 * programs, two framebuffers and a texture. It rebuilds the cached image when requestDrawCatch is
 * set, then shows either that cache alone or the cache with the live particles composited over it
 * while a touch is in progress. Button state changes are posted back to the UI thread through the
 * views or the main-looper handler.
 */
package com.ixtanex.hz.selfportrait.editor.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.faceeditor.R;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.melnetor.base.OnResultListener;
import com.cydelor.particlelib.glutils.BZOpenGlUtils;
import com.cydelor.particlelib.glutils.BaseProgram;
import com.cydelor.particlelib.glutils.FrameBufferUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ParticleOption implements IBaseOption{
    /**
     * Action codes passed from onDispatchTouch to queueEvent; they are only compared for equality,
     * never combined as flags.
     */
    private static final int ACTION_PAUSE = 1;
    private static final int ACTION_TOUCH_DOWN = 2;
    private static final int ACTION_TOUCH_UP_OR_CANCEL = 4;
    private static final int ACTION_TOUCH_MOVE = 8;


    private Bitmap bitmap;
    private int width;
    private int height;
    private BaseProgram drawCatchProgram;
    private BaseProgram drawScreenProgram;
    /**
     * -1 means no texture is loaded; onDrawFrame loads one when the value is zero or less, and
     * onPause deletes it and resets it to -1.
     */
    private int texture = -1;
    private FrameBufferUtil cacheFrameBufferUtil;
    private long drawCount = 0L;
    private FrameBufferUtil currentFrameBufferUtil;
    /**
     * Set by save and consumed by the next frame that draws, which then clears it.
     */
    private OnResultListener mOnSaveBoolResultListener = null;
    private ImageView mIvBackward;
    private ImageView mIvForward;
    private GLSurfaceView mGlSurfaceView;
    /**
     * Set on the GL thread by onPause so the next frame re-creates the library's cache path and
     * passes it the surface size again.
     */
    private boolean mPause = false;
    private Handler mHandler;
    private ParticleCallback mCallback;
    private HideIvRunnable mHideIvRunnable;
    /**
     * When true, the next frame redraws the bitmap and the particle layer into the cache
     * framebuffer; it is set at start, after undo, redo, touch up and pause.
     */
    private boolean requestDrawCatch = true;
    /**
     * Set on the UI thread at touch down and cleared on the GL thread at touch up; it selects the
     * live compositing branch in onDrawFrame.
     */
    private boolean isTouch;
    private long frameStartTimeMs;
    // 记录用户使用过的模板
    private List<String> mListUsedTemplateName = new ArrayList<>();
    /**
     * The template whose particle bean is loaded at each touch down.
     */
    private ParticleImageEditInfo mCurrentParticleVideoEditInfo;

    public ParticleOption(GLSurfaceView glSurfaceView) {
        mGlSurfaceView = glSurfaceView;
        // A main-looper handler, so the GL thread can schedule the delayed hiding of the undo and
        // redo buttons.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setMoveBackMenu(ImageView iv_backward, ImageView iv_forward) {
        mIvBackward = iv_backward;
        mIvForward = iv_forward;
    }

    public void setBitmap(Bitmap bitmap) {
        // Keeps its own mutable ARGB_8888 copy and starts a fresh list of used templates.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mListUsedTemplateName.clear();
    }

    public void setParticleVideoEditInfo(ParticleImageEditInfo particleVideoEditInfo) {
        this.mCurrentParticleVideoEditInfo = particleVideoEditInfo;
    }

    public List<String> getUsedTemplateNameList() {
        // Returns the live list, so callers see later additions.
        return mListUsedTemplateName;
    }


    public void setCallback(ParticleCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onSurfaceCreated() {

    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
        // The library's viewport always starts at the origin and covers the whole surface.
        BZParticleUtil.particlesOnSurfaceChanged(0, 0, width, height);
    }

    @Override
    public void onDrawFrame() {

        // Nothing is drawn until setBitmap has supplied an image.
        if (bitmap != null) {
            // A rate of 33 gives 1000 / 33 = 30 ms per frame.
            limitFrameRate(33);
            // The library's GL state was dropped in onPause, so it is rebuilt before any other
            // drawing.
            if (mPause) {
                BZParticleUtil.particlesOnSurfaceCreated4CachePath();
                BZParticleUtil.particlesOnSurfaceChanged(0, 0, width, height);
                mPause = false;
            }
            // These objects are created on demand with the size from onSurfaceChanged, so that
            // call must come before the first frame with a bitmap.
            if (drawScreenProgram == null) {
                drawScreenProgram = new BaseProgram(true);
            }
            if (drawCatchProgram == null) {
                drawCatchProgram = new BaseProgram(false);
            }

            if (cacheFrameBufferUtil == null) {
                cacheFrameBufferUtil = new FrameBufferUtil(width, height);
            }

            if (currentFrameBufferUtil == null) {
                currentFrameBufferUtil = new FrameBufferUtil(width, height);
            }

            if (texture <= 0) {
                texture = BZOpenGlUtils.loadTexture(bitmap);
            }

            // The cache pass draws the bitmap into the cache framebuffer, then has the library
            // render at seek position 0 into the same framebuffer.
            if (requestDrawCatch) {
                cacheFrameBufferUtil.bindFrameBuffer();
                GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                GLES20.glViewport(0, 0, width, height);
                drawCatchProgram.draw(texture);
                BZParticleUtil.particlesSeek(0, isTouch);
                cacheFrameBufferUtil.unbindFrameBuffer();
                requestDrawCatch = false;
            }

            GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
            GLES20.glViewport(0, 0, width, height);
            // While touching, the cache is copied into the second framebuffer and the live
            // particles are drawn over it; that result goes to the screen, and the cache stays
            // unchanged for the next frame.
            if (isTouch) {
                currentFrameBufferUtil.bindFrameBuffer();
                drawScreenProgram.draw(cacheFrameBufferUtil.getFrameBufferTextureID());
                BZParticleUtil.particlesOnDrawFrame(0L);
                currentFrameBufferUtil.unbindFrameBuffer();
                drawScreenProgram.draw(currentFrameBufferUtil.getFrameBufferTextureID());
            } else {
                // With no touch in progress the screen shows the cached image directly.
                drawScreenProgram.draw(cacheFrameBufferUtil.getFrameBufferTextureID());
            }

            // The screen-sized pixels are read back and stretched to the source bitmap's size; for
            // example, a 1080x1440 surface and a 2160x2880 bitmap double each side. If the
            // allocation fails, the listener receives null.
            if (mOnSaveBoolResultListener != null) {
                Bitmap bmpTemp = BZParticleUtil.bzReadPixels(0, 0, width, height);
                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createBitmap(getBmpWidth(), getBmpHeight(), Bitmap.Config.ARGB_8888);
                }catch (IllegalArgumentException e){

                }catch (OutOfMemoryError e){
                }

                if (bitmap != null && bmpTemp != null && !bmpTemp.isRecycled()) {
                    Canvas canvas = new Canvas(bitmap);
                    Rect rect = new Rect(0, 0, width, height);
                    RectF rectF = new RectF(0, 0, getBmpWidth(), getBmpHeight());
                    canvas.drawBitmap(bmpTemp, rect, rectF, null);
                }
                if(bmpTemp != null && !bmpTemp.isRecycled()){
                    bmpTemp.recycle();
                }

                if (mOnSaveBoolResultListener != null) {
                    mOnSaveBoolResultListener.onResultAttached(bitmap);
                }
                // Only one frame is captured per save call.
                mOnSaveBoolResultListener = null;
            }
        }
    }

    /**
     * On the GL thread, the current fragment is removed and the count is compared before and
     * after. For example, going from 3 to 2 enables the forward button, and reaching 0 disables
     * the backward button. The cache is rebuilt so the removed fragment disappears.
     */
    public void undo() {
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                final int size = BZParticleUtil.getParticleFragmentSize();
                BZParticleUtil.particlesRemoveCurrent();
                final  int size1 = BZParticleUtil.getParticleFragmentSize();
                requestDrawCatch=true;
                mGlSurfaceView.requestRender();
                mIvBackward.post(new Runnable() {
                    @Override
                    public void run() {
                        if (BZParticleUtil.getParticleFragmentSize() <= 0){
                            mIvBackward.setImageResource(R.drawable.editor_previous_enable);
                            mIvBackward.setClickable(false);
                        }
                        if(size > size1){
                            mIvForward.setImageResource(R.drawable.editor_next_select);
                            mIvForward.setClickable(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * On the GL thread, this restores a fragment and refreshes the library size. The count
     * returned by particlesRevertCurrent disables the forward button when it is zero or less, and
     * the backward button follows whether any fragments remain.
     */
    public void redo() {
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                final int size = BZParticleUtil.particlesRevertCurrent();
                BZParticleUtil.particlesOnSurfaceChanged(0,0,width,height);
                requestDrawCatch=true;
                mGlSurfaceView.requestRender();
                mIvForward.post(new Runnable() {
                    @Override
                    public void run() {
                        if (size <= 0){
                            mIvForward.setImageResource(R.drawable.editor_next_enable);
                            mIvForward.setClickable(false);
                        }
                        if (BZParticleUtil.getParticleFragmentSize() <= 0){
                            mIvBackward.setImageResource(R.drawable.editor_previous_enable);
                            mIvBackward.setClickable(false);
                        }
                        else {
                            mIvBackward.setImageResource(R.drawable.editor_previous_select);
                            mIvBackward.setClickable(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * GL objects are released on the GL thread, where their context is current. mPause and
     * requestDrawCatch then make the next frame rebuild everything.
     */
    @Override
    public void onPause() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    BZParticleUtil.particlesOnPause();
                    if (drawCatchProgram != null) {
                        drawCatchProgram.release();
                        drawCatchProgram = null;
                    }
                    if (drawScreenProgram != null) {
                        drawScreenProgram.release();
                        drawScreenProgram = null;
                    }
                    if (cacheFrameBufferUtil != null) {
                        cacheFrameBufferUtil.release();
                        cacheFrameBufferUtil = null;
                    }
                    if (currentFrameBufferUtil != null) {
                        currentFrameBufferUtil.release();
                        currentFrameBufferUtil = null;
                    }
                    if (texture > 0) {
                        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                        texture = -1;
                    }
                    requestDrawCatch = true;
                    mPause = true;
                }
            });
            mGlSurfaceView.onPause();
        }
    }

    /**
     * The render request makes a frame run even in RENDERMODE_WHEN_DIRTY, and that frame delivers
     * the result to the listener.
     */
    public void save(OnResultListener onResultListener) {
        mOnSaveBoolResultListener = onResultListener;
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    private Bitmap convert(Bitmap bitmap) throws Exception {
        int width2 = bitmap.getWidth();
        int height2 = bitmap.getHeight();
        Bitmap bitmapNew = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapNew);
        Matrix matrix = new Matrix();
        matrix.postScale(1f, -1f);
        Bitmap bitmapOld = Bitmap.createBitmap(bitmap, 0, 0, width2, height2, matrix, true);
        Rect src = new Rect(0, 0, bitmapOld.getWidth(), bitmapOld.getHeight());
        Rect dst = new Rect(0, 0, width2, height2);
        canvas.drawBitmap(bitmapOld, src, dst, null);
        bitmapOld.recycle();
        bitmap.recycle();
        return bitmapNew;
    }

    @Override
    public void onDestroy() {
        BZParticleUtil.releaseParticleFragment();
    }

    /**
     * Down and up reach the GL thread as two runnables: this one with coordinates 0,0, followed by
     * the one from onDispatchTouch that carries the real position.
     */
    private void queueEvent(int action) {
        if (action != ACTION_TOUCH_MOVE) {
            queueEvent(action, 0, 0);
        }
    }

    private void queueEvent(final int action, final float x, final float y) {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        // Continuous rendering keeps the live particles animating while the finger
                        // is down. The template's particle bean is loaded, and its name is
                        // recorded only once. The buttons are hidden after 200 ms unless the touch
                        // ends first.
                        case ACTION_TOUCH_DOWN:
                            if (mGlSurfaceView != null) {
                                mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                            }

                            if (mCurrentParticleVideoEditInfo != null) {
                                BZParticleUtil.particlesOnSurfaceCreated(mCurrentParticleVideoEditInfo.getParticleBean());

                                if (!mListUsedTemplateName.contains(mCurrentParticleVideoEditInfo.getName())) {
                                    mListUsedTemplateName.add(mCurrentParticleVideoEditInfo.getName());
                                }
                            }

                            BZParticleUtil.particlesOnSurfaceChanged(0,0,width,height);
                            if (mHideIvRunnable == null) {
                                mHideIvRunnable = new HideIvRunnable(mIvBackward, mIvForward);
                            }
                            mHandler.postDelayed(mHideIvRunnable, 200);
                            break;
                        // Cancels the pending hide, ends the live branch and asks for a cache
                        // rebuild. It renders once more before returning to on-demand rendering.
                        // The buttons then show with backward enabled and forward disabled, since
                        // a new fragment clears the redo step.
                        case ACTION_TOUCH_UP_OR_CANCEL:
                            mHandler.removeCallbacks(mHideIvRunnable);
                            mHideIvRunnable = null;
                            isTouch = false;
                            requestDrawCatch = true;
                            BZParticleUtil.particlesOnDrawFrame(-1);
                            if (mGlSurfaceView != null) {
                                mGlSurfaceView.requestRender();
                                mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                            }
                            mIvBackward.post(new Runnable() {
                                @Override
                                public void run() {
                                    mIvBackward.setVisibility(View.VISIBLE);
                                    mIvForward.setVisibility(View.VISIBLE);
                                    mIvBackward.setImageResource(R.drawable.editor_previous_select);
                                    mIvBackward.setClickable(true);
                                    mIvForward.setImageResource(R.drawable.editor_next_enable);
                                    mIvForward.setClickable(false);
                                }
                            });
                            if (mCallback != null) {
                                // Runs on the GL thread, not the UI thread.
                                mCallback.onPathListChange();
                            }
                            break;
                    }
                    // Runs for every queued action, including the 0,0 call that comes with down
                    // and up.
                    BZParticleUtil.particlesTouchEvent(x, y);
                }
            });
        }
    }

    public void onDispatchTouch(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                queueEvent(ACTION_TOUCH_DOWN);
                // Set after the down runnable is queued; runnables on the GL thread run in the
                // order queued.
                isTouch = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                queueEvent(ACTION_TOUCH_UP_OR_CANCEL);
                break;
        }
        queueEvent(ACTION_TOUCH_MOVE, event.getX(), event.getY());
    }

    /**
     * Sleeps for whatever remains of the frame budget. For example, at rate 33 with 10 ms elapsed
     * since the last frame start, it sleeps 30 - 10 = 20 ms. The start time is taken after the
     * sleep, so render time counts toward the next frame.
     */
    protected void limitFrameRate(int frameRate) {
        long elapsedFrameTimeMs = SystemClock.elapsedRealtime() - frameStartTimeMs;
        long expectedFrameTimeMs = 1000 / frameRate;
        long timeToSleepMs = expectedFrameTimeMs - elapsedFrameTimeMs;
        if (timeToSleepMs > 0)
            SystemClock.sleep(timeToSleepMs);
        frameStartTimeMs = SystemClock.elapsedRealtime();
    }

    public int getBmpHeight() {
        // Returns -1 when there is no bitmap or it has been recycled.
        return (bitmap != null && !bitmap.isRecycled())? bitmap.getHeight() : -1;
    }

    public int getBmpWidth() {
        return (bitmap != null && !bitmap.isRecycled())? bitmap.getWidth() : -1;
    }

    public void onResume() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.onResume();
            // In on-demand mode nothing is drawn again unless a render is requested.
            mGlSurfaceView.requestRender();
        }
    }

    /**
     * Holds the buttons through weak references, so a pending delayed post does not keep the views
     * reachable.
     */
    class HideIvRunnable implements Runnable {
        private WeakReference<ImageView> mIvUndoRef;
        private WeakReference<ImageView> mIvRedoRef;

        public HideIvRunnable(ImageView ivUndo, ImageView ivRedo) {
            mIvUndoRef = new WeakReference<>(ivUndo);
            mIvRedoRef = new WeakReference<>(ivRedo);
        }

        @Override
        public void run() {
            if (mIvUndoRef.get() != null) {
                mIvUndoRef.get().setVisibility(View.GONE);
            }
            if (mIvRedoRef.get() != null) {
                mIvRedoRef.get().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Notified on the GL thread after each touch up.
     */
    public interface ParticleCallback {
        void onPathListChange();
    }

}

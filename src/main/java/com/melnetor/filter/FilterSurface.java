/*
 * Bridges calls from the views to a FilterEngine that is only touched inside jobs on the GL
 * thread. Each setter stores its value in a field on the caller's thread and queues the same
 * change as a job, so applyState can rebuild a fresh engine with identical settings. process keeps
 * the engine's latest output texture and size; onDrawFrame draws that texture and the encoder
 * takes it per camera frame. Save calls block the caller in runAndWait until the GL thread returns
 * a size. With the when-dirty render mode nothing redraws unless requestRender is called.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.bzmedia.recorder.OnRecorderErrorListener;
import com.cydelor.stickersdk.sticker.StickerSaveInfo;
import com.cydelor.stickersdk.sticker.UserTipListener;
import com.cydelor.watermark.Watermark;
import com.melnetor.camerautil.MpegEncoder;
import com.melnetor.camerautil.VideoRecorderCallBack;
import com.melnetor.gles.Texture;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * The GL view of the filter views. It keeps the settings the views give it and runs a
 * FilterEngine on its GL thread: each camera frame or still picture is handed to the engine there
 * and processed, and the result is drawn into the view port on the next frame. Saves wait for the
 * GL thread and return its result. The engine is made when the surface is created, or by the
 * first job that needs it before that.
 */
public class FilterSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = "FilterSurface";
    /**
     * Frames per second given to the encoder, both per frame and when a recording starts.
     */
    private static final int VIDEO_RATE = 25;
    /**
     * Longest side, in pixels, of the two bitmaps made by prepareEffected.
     */
    private static final int PREPARED_SIZE = 720;

    public interface OnSurfaceCreatedListener {
        void callback();
    }

    public interface OnEffectedPreparedListener {
        void onEffectedPrepared(Bitmap mainMap, Bitmap effectMap);
    }

    public interface onSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    public MpegEncoder videoEncoder;
    public OnSurfaceCreatedListener mOnSurfaceCreatedListener;
    public OnEffectedPreparedListener effectedPreparedListener;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<onSizeChangedListener> mSizeListeners = new ArrayList<onSizeChangedListener>();
    /**
     * Made by engine() and dropped in onSurfaceCreated and onDestroy.
     */
    private FilterEngine mEngine;
    /**
     * The thread engine() last ran on; runAndWait compares against it so a job never queues onto
     * its own thread and waits forever.
     */
    private Thread mGlThread;
    /**
     * Latest non-null output of process, drawn by onDrawFrame; null until the first successful
     * process.
     */
    private Texture mResult;

    /**
     * Upright size of the last picture given, written on the caller's thread before its GL job
     * runs.
     */
    private volatile int mImageWidth = 0;
    private volatile int mImageHeight = 0;
    /**
     * Size of the last engine output, written on the GL thread and read from others.
     */
    private volatile int mOutWidth = 0;
    private volatile int mOutHeight = 0;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * Where the result is drawn in the surface, counted from the top-left; null or an empty size
     * means the whole surface.
     */
    private ViewPort mViewPort;

    /**
     * This field and those below it keep the last value given to each setter, so applyState can
     * replay them into a new engine.
     */
    private Filter mFilter;
    private int mFilterRotation;
    private float mStrength = FilterEngine.DEF_STRENGTH;
    private float mVignette = FilterEngine.DEF_VIGNETTE;
    private float mBlur = FilterEngine.DEF_BLUR;
    private float mBrightness = FilterEngine.DEF_BRIGHTNESS;
    private float mBeauty = FilterEngine.DEF_BEAUTY;
    private RectF mFaceRect;
    private float[] mParticles;
    private int mBlingType = -1;
    private boolean mOpenEffect = true;
    private boolean mShowOriginal = false;
    private float mAspect = 0.75f;
    private int mRotation = 0;
    private boolean mPreviewMirror = false;
    private boolean mSaveMirror = false;
    private int mPreviewRotation = 0;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private int mCorrection = 0;
    private String mStickerRes = "";
    private UserTipListener mTipListener;
    private StickerSaveInfo mStickerSaveInfo;
    private Watermark mWatermark;
    /**
     * The last JPEG given to setImageAsync, kept so onSurfaceCreated can load it into a new
     * context.
     */
    private volatile byte[] mJpeg;
    /**
     * Set by picture and effect changes and cleared only by a save that writes a non-empty image.
     */
    private volatile boolean mModified = true;

    public FilterSurface(Context context) {
        super(context);
        mContext = context;
        // The GLES 2.0 context has to be requested before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only when requestRender is called, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        videoEncoder = new MpegEncoder();
        videoEncoder.setGLSurfaceView(this);
    }

    // ---------------------------------------------------------------- GL thread

    private FilterEngine engine() {
        // Records the calling thread as the GL thread; every caller is a job already running
        // there.
        mGlThread = Thread.currentThread();
        // A new engine gets every stored setting at once, so changes made before it existed are
        // not lost.
        if (mEngine == null) {
            mEngine = new FilterEngine(mContext.getApplicationContext());
            applyState(mEngine);
        }
        return mEngine;
    }

    private void applyState(FilterEngine engine) {
        engine.setRotaion(mRotation, mPreviewMirror);
        engine.setPreviewRotate(mPreviewRotation);
        engine.setAspect(mAspect);
        engine.setOpenEffect(mOpenEffect);
        engine.setIsShowOriginal(mShowOriginal);
        engine.setStrength(mStrength);
        engine.setVignette(mVignette);
        engine.setBlur(mBlur);
        engine.setBrightness(mBrightness);
        engine.setBeauty(mBeauty);
        engine.setFaceRect(mFaceRect);
        engine.setBlingType(mBlingType);
        // With no filter set, neither the filter nor the particles are replayed.
        if (mFilter != null) {
            engine.setFilter(mFilter, mFilterRotation);
            engine.setParticles(mParticles);
        }
        // A zero width or height means no preview size was given yet, so the engine keeps its own.
        if (mPreviewWidth != 0 && mPreviewHeight != 0) {
            engine.setPreviewSize(mPreviewWidth, mPreviewHeight);
        }
        // An empty resource means no sticker, so none is loaded.
        if (!TextUtils.isEmpty(mStickerRes)) {
            engine.setStickers(mStickerRes, mTipListener);
        }
    }

    /**
     * Runs the job on the GL thread and waits for its result; run directly when already there.
     */
    private <T> T runAndWait(final Callable<T> job) {
        // From inside a GL job, waiting on the queue would deadlock, because the queued job cannot
        // start until this one returns.
        if (Thread.currentThread() == mGlThread) {
            try {
                return job.call();
            } catch (Exception e) {
                // On the GL thread a failing job throws, wrapped unchecked; once queued, a failure
                // is only logged and the caller gets null.
                throw new RuntimeException(e);
            }
        }
        final CountDownLatch done = new CountDownLatch(1);
        // A one-slot array carries the result back across threads; the latch's countDown before
        // await returns makes the write visible to the caller.
        final Object[] result = new Object[1];
        queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = job.call();
                } catch (Exception e) {
                    Log.e(TAG, "GL job failed", e);
                } finally {
                    // Counted down in finally so the caller is released even when the job throws.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early with the flag restored, so the result read below
            // may still be null.
            Thread.currentThread().interrupt();
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /**
     * Queues a change of the engine, and for a still picture processes it again to show it.
     */
    private void onEngine(final EngineJob job) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                FilterEngine engine = engine();
                job.run(engine);
                // When the engine reports NV21 processing, the job only changes state and the next
                // camera frame's process picks it up; otherwise the output is remade here.
                if (!engine.isProcessingNv21Data()) {
                    process(engine);
                }
            }
        });
        // The job is queued before the render request, so the frame that follows runs after it on
        // the GL thread.
        requestRender();
    }

    private interface EngineJob {
        void run(FilterEngine engine);
    }

    private void process(FilterEngine engine) {
        Texture result = engine.process();
        // A null output keeps the previous texture and size, so the view goes on showing the last
        // good frame.
        if (result != null) {
            mResult = result;
            mOutWidth = result.getWidth();
            mOutHeight = result.getHeight();
        }
    }

    @Override
    public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        // Names made by a job before the context existed belong to no context, so the engine is
        // made again in this one.
        mEngine = null;
        mResult = null;
        engine();
        // Read once into a local, so a setImageAsync running meanwhile cannot change it between
        // the check and the load.
        final byte[] jpeg = mJpeg;
        if (jpeg != null) {
            // Picture, sticker state and watermark are loaded again in the same order
            // setImageAsync uses.
            mEngine.setImage(jpeg, mBeauty);
        }
        if (mStickerSaveInfo != null) {
            mEngine.setStickerSaveInfo(mStickerSaveInfo);
        }
        mEngine.setWaterMark(mWatermark);
        // Only a still picture is reprocessed here; a camera stream fills mResult with its next
        // frame.
        if (jpeg != null) {
            process(mEngine);
        }
        // The listener runs on the GL thread, after the new engine is ready.
        if (mOnSurfaceCreatedListener != null) {
            mOnSurfaceCreatedListener.callback();
        }
    }

    @Override
    public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // Size listeners are called on the GL thread.
        for (onSizeChangedListener l : mSizeListeners) {
            l.onSizeChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {
        // Drawing goes to the window rather than to any framebuffer the engine left bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Until there is output the frame stays black.
        if (mEngine == null || mResult == null) {
            return;
        }
        // Read once, since setViewPort may replace it from another thread.
        ViewPort port = mViewPort;
        // For a surface 1920 high and a port at y 100 with height 1000, the GL bottom edge is 1920
        // - 100 - 1000 = 820.
        if (port != null && port.width > 0 && port.height > 0) {
            // The view port counts from the top, GL from the bottom.
            GLES20.glViewport(port.x, mSurfaceHeight - port.y - port.height, port.width, port.height);
        } else {
            GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        }
        mEngine.draw();
    }

    // ---------------------------------------------------------------- pictures in

    /**
     * A camera frame in NV21 with its face marks (marks, Euler angles, 66 marks, 3D marks,
     * translation, image scale). It is processed on the GL thread, where a recording also takes
     * it.
     */
    public void setImage(final byte[] data, final int width, final int height, final float[][] marks,
                         final float[][] eulerAngles, final float[][] marks66, final float[][] marks3D,
                         final float[][] translate, final float[] imageScale) {
        // The size is recorded on the caller's thread so the getters see it before the GL job
        // runs.
        mImageWidth = width;
        mImageHeight = height;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                FilterEngine engine = engine();
                // The preview rotation is read when the job runs, not when it was queued.
                engine.setImage(data, width, height, marks, eulerAngles, marks66, marks3D, translate, imageScale, mPreviewRotation);
                process(engine);
                // Every processed frame goes to the encoder, whether or not a recording is on; if
                // process returned null, the previous frame is sent again.
                if (videoEncoder != null && mResult != null) {
                    videoEncoder.updateTexture(mContext, mResult, VIDEO_RATE);
                }
            }
        });
    }

    public void setImageMarks(int x, int y, final float[][] marks, final float[][] eulerAngles, final float[][] marks66,
                              final float[][] marks3D, final float[][] translate, final float[] imageScale, final int angle) {
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setImageMarks(marks, eulerAngles, marks66, marks3D, translate, imageScale, angle);
            }
        });
    }

    /**
     * A still picture as JPEG. Its upright size is known at once; the texture is loaded on the GL
     * thread, together with the watermark and the sticker state kept for it.
     */
    public void setImageAsync(final byte[] jpeg) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read, so outWidth and outHeight are filled without decoding pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Orientations 90 and 270 swap width and height, while 180 and the mirrored ones keep
            // them: a 4000x3000 JPEG tagged ROTATE_90 reports 3000x4000.
            degree = o == ExifInterface.ORIENTATION_ROTATE_90 || o == ExifInterface.ORIENTATION_ROTATE_270 ? 90 : 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        mImageWidth = degree == 90 ? opts.outHeight : opts.outWidth;
        mImageHeight = degree == 90 ? opts.outWidth : opts.outHeight;
        mJpeg = jpeg;
        mModified = true;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                FilterEngine engine = engine();
                // mBeauty is read as the job runs, so any setBeauty made before then is already
                // included.
                engine.setImage(jpeg, mBeauty);
                if (mStickerSaveInfo != null) {
                    engine.setStickerSaveInfo(mStickerSaveInfo);
                }
                engine.setWaterMark(mWatermark);
                process(engine);
                // Runs after process so mOutWidth and mOutHeight hold this picture's size.
                prepareEffected(engine);
            }
        });
        requestRender();
    }

    /**
     * Hands the picture without and with its effects to a waiting listener, once.
     */
    private void prepareEffected(FilterEngine engine) {
        final OnEffectedPreparedListener listener = effectedPreparedListener;
        // With no output size there is nothing to scale, and the listener stays set for the next
        // picture.
        if (listener == null || mOutWidth <= 0 || mOutHeight <= 0) {
            return;
        }
        // Cleared before drawing, so each listener is called at most once.
        effectedPreparedListener = null;
        // The longer side is scaled down to 720 and never up: 3000x4000 gives scale 0.18 and so
        // 540x720, while 600x400 stays 600x400.
        float scale = Math.min(1f, (float) PREPARED_SIZE / Math.max(mOutWidth, mOutHeight));
        // The floor of 1 keeps a very thin output from making a zero-sized bitmap.
        int w = Math.max(1, (int) (mOutWidth * scale));
        int h = Math.max(1, (int) (mOutHeight * scale));
        final Bitmap effect = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The effect bitmap comes from the output already processed; the original is then drawn
        // and saved into the second bitmap.
        engine.save(effect);
        engine.setIsShowOriginal(true);
        engine.process();
        final Bitmap main = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        engine.save(main);
        // Restores the user's choice and reprocesses through process, so the shown output follows
        // mShowOriginal again.
        engine.setIsShowOriginal(mShowOriginal);
        process(engine);
        // Both bitmaps are handed over on the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEffectedPrepared(main, effect);
            }
        });
    }

    public void resetLandMark() {
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                // Null marks clear the face data, while the preview rotation is still passed.
                engine.setImageMarks(null, null, null, null, null, null, mPreviewRotation);
            }
        });
    }

    // ---------------------------------------------------------------- geometry

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    /**
     * This is the frame rotation from setRotation, not the EXIF rotation of a JPEG.
     */
    public int getImageRotation() {
        return mRotation;
    }

    public int getOutWidth() {
        return mOutWidth;
    }

    public int getOutHeight() {
        return mOutHeight;
    }

    /**
     * The rotation frames are turned by. A front camera's preview is mirrored, and its pictures
     * are saved mirrored too when mirror is set.
     */
    public void setRotation(final int rotation, boolean frontCamera, boolean mirror) {
        mRotation = rotation;
        mPreviewMirror = frontCamera;
        mSaveMirror = frontCamera && mirror;
        // Copied to a final local so the job uses this call's value even if the field changes
        // before it runs.
        final boolean previewMirror = mPreviewMirror;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setRotaion(rotation, previewMirror);
            }
        });
    }

    public boolean isPreviewMirror() {
        return mPreviewMirror;
    }

    public boolean isSaveMirror() {
        return mSaveMirror;
    }

    public void setPreviewRotation(final int rotation) {
        mPreviewRotation = rotation;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setPreviewRotate(rotation);
            }
        });
    }

    public void setPreviewSize(final int width, final int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setPreviewSize(width, height);
            }
        });
    }

    public void setViewPort(ViewPort port) {
        // No engine job is queued; only the next onDrawFrame uses the port.
        mViewPort = port;
        requestRender();
    }

    public void setAspect(final float aspect) {
        mAspect = aspect;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setAspect(aspect);
            }
        });
    }

    public float getAspect() {
        return mAspect;
    }

    public void addonSizeChangeListener(onSizeChangedListener listener) {
        mSizeListeners.add(listener);
    }

    // ---------------------------------------------------------------- filter and effects

    public void setFilter(final Filter filter, final int rotation) {
        mFilter = filter;
        mFilterRotation = rotation;
        // A filter change marks the picture modified, whereas rotation, aspect, face, particle and
        // sticker changes do not.
        mModified = true;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setFilter(filter, rotation);
            }
        });
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * This and the other effect setters below follow one pattern: store, mark modified, then queue
     * the engine change.
     */
    public void setStrength(final float value) {
        mStrength = value;
        mModified = true;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setStrength(value);
            }
        });
    }

    public float getStrength() {
        return mStrength;
    }

    public void setVignette(final float value) {
        mVignette = value;
        mModified = true;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setVignette(value);
            }
        });
    }

    public float getVignette() {
        return mVignette;
    }

    public void setBlur(final float value) {
        mBlur = value;
        mModified = true;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setBlur(value);
            }
        });
    }

    public float getBlur() {
        return mBlur;
    }

    public void setBrightness(final float value) {
        mBrightness = value;
        mModified = true;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setBrightness(value);
            }
        });
    }

    public float getBrightness() {
        return mBrightness;
    }

    public void setBeauty(final float value) {
        mBeauty = value;
        mModified = true;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setBeauty(value);
            }
        });
    }

    public float getBeauty() {
        return mBeauty;
    }

    public void setFaceRect(final RectF rect) {
        mFaceRect = rect;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setFaceRect(rect);
            }
        });
    }

    public RectF getFaceRect() {
        return mFaceRect;
    }

    public void setParticles(final float[] particles) {
        // The array is stored by reference, not copied here.
        mParticles = particles;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setParticles(particles);
            }
        });
    }

    public float[] getParticles() {
        return mParticles;
    }

    public void startParticleAnimation() {
        // Nothing is stored, so an engine made after this starts without the animation; the same
        // holds for the bling reset, bling uninit and background volume calls.
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.startPartileAnimation();
            }
        });
    }

    public void stopParticleAnimation() {
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.stopParticleAnimation();
            }
        });
    }

    public void switchBlingEffect(final int type) {
        // Stored so applyState can replay it; a new engine gets -1 when no type was chosen.
        mBlingType = type;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setBlingType(type);
            }
        });
    }

    public void resetLastBlingType() {
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.resetLastBlingType();
            }
        });
    }

    public void uninitBlingEffect() {
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.uninitBlingEffect();
            }
        });
    }

    /**
     * Kept for the colour correction of the picture; the engine has no pass that reads it.
     */
    public void setCorection(int value) {
        mCorrection = value;
    }

    public void setOpenEffect(final boolean open) {
        mOpenEffect = open;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setOpenEffect(open);
            }
        });
    }

    public void showOriginalImg() {
        setShowOriginal(true);
    }

    public void showEffectImg() {
        setShowOriginal(false);
    }

    private void setShowOriginal(final boolean show) {
        // Stored so prepareEffected can put it back after drawing the original.
        mShowOriginal = show;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setIsShowOriginal(show);
            }
        });
    }

    // ---------------------------------------------------------------- stickers

    /**
     * An empty or null resource takes the sticker off; detection then stops for lack of one.
     */
    public void setSticker(final String res, final UserTipListener listener, Object unused) {
        // A null resource is stored as empty but passed to the engine as null.
        mStickerRes = res == null ? "" : res;
        mTipListener = listener;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setStickers(res, listener);
            }
        });
    }

    public String getCurrStickerRs() {
        return mStickerRes;
    }

    /**
     * The camera's sticker state for the still picture; it is applied whenever a picture is set.
     */
    public void setStickerSaveInfo(final StickerSaveInfo info) {
        mStickerSaveInfo = info;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setStickerSaveInfo(info);
            }
        });
    }

    public void setBgmVolume(final float volume) {
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setBgmVolume(volume);
            }
        });
    }

    /**
     * Gives another engine (the one saving a camera shot, on this GL thread) the sticker shown now,
     * at the picture's size, with the face marks mapped to it.
     */
    public void processStickerEngine(FilterEngine engine, int width, int height, float[][] marks, float[][] eulerAngles,
                                     float[][] marks66, float[][] marks3D, float[][] translate, float[] imageScale,
                                     boolean enableSticker) {
        // Without a sticker on screen the other engine is left untouched.
        if (!enableSticker || TextUtils.isEmpty(mStickerRes)) {
            return;
        }
        engine.setPreviewSize(width, height);
        engine.setStickers(mStickerRes, null);
        // The current show state is copied only once this view has an engine.
        if (mEngine != null) {
            engine.setPictureStickerShow(mEngine.getCurrShow());
        }
        // The marks are paired with this view's preview rotation.
        engine.setImageMarks(marks, eulerAngles, marks66, marks3D, translate, imageScale, mPreviewRotation);
    }

    public FilterEngine getEngine() {
        return mEngine;
    }

    // ---------------------------------------------------------------- saving

    public void setWaterMark(final Watermark watermark) {
        mWatermark = watermark;
        changeWatermark();
    }

    public void changeWatermark() {
        // Read into a local so the queued job applies the watermark current at this call.
        final Watermark watermark = mWatermark;
        onEngine(new EngineJob() {
            @Override
            public void run(FilterEngine engine) {
                engine.setWaterMark(watermark);
            }
        });
    }

    /**
     * The current picture with its effects, drawn into the bitmap at the bitmap's size.
     */
    public void save(final Bitmap bitmap) {
        // The returned size is dropped, and a failure in a queued job is only logged.
        runAndWait(new Callable<Point>() {
            @Override
            public Point call() {
                FilterEngine engine = engine();
                // Reprocessed first so any change not yet drawn is included.
                process(engine);
                return engine.save(bitmap);
            }
        });
    }

    /**
     * The source picture with the current effects, drawn into target.
     */
    public void save(final Bitmap source, final Bitmap target) {
        runAndWait(new Callable<Point>() {
            @Override
            public Point call() {
                FilterEngine engine = engine();
                // process also makes the source's output the one onDrawFrame shows from then on.
                engine.setImage(source);
                process(engine);
                return engine.save(target);
            }
        });
    }

    /**
     * The picture drawn back into itself, with the watermark.
     */
    public void save(final Bitmap bitmap, final Watermark watermark) {
        runAndWait(new Callable<Point>() {
            @Override
            public Point call() {
                FilterEngine engine = engine();
                // The same bitmap serves as input and output.
                engine.setImage(bitmap);
                engine.setWaterMark(watermark);
                process(engine);
                Point size = engine.save(bitmap);
                // The view's own watermark is put back afterwards, so the one given here applies
                // to this save only.
                engine.setWaterMark(mWatermark);
                return size;
            }
        });
    }

    /**
     * Writes the current picture as a JPEG; the size written, or 0,0 when nothing was.
     */
    public Point save(String path) {
        // Uses the picture already in the engine and the view's watermark.
        return save(null, path, mWatermark);
    }

    /**
     * Writes the given JPEG (or the current picture when null) with the current effects and the
     * watermark to path; the size written, or 0,0 when nothing was.
     */
    public Point save(final byte[] jpeg, final String path, final Watermark watermark) {
        Point size = runAndWait(new Callable<Point>() {
            @Override
            public Point call() {
                FilterEngine engine = engine();
                if (jpeg != null) {
                    engine.setImage(jpeg, mBeauty);
                }
                engine.setWaterMark(watermark);
                process(engine);
                Point written = engine.save(path, null);
                engine.setWaterMark(mWatermark);
                return written;
            }
        });
        // A failed job or an interrupted wait gives null, reported as 0,0.
        if (size == null) {
            size = new Point(0, 0);
        }
        // Only a write with a positive size clears the modified flag; 0,0 leaves it set so the
        // change is not treated as saved.
        if (size.x > 0 && size.y > 0) {
            mModified = false;
        }
        return size;
    }

    public boolean isModified() {
        return mModified;
    }

    public void setModified(boolean modified) {
        mModified = modified;
    }

    public boolean isReady() {
        // False before the first GL job and again after onDestroy's job has run.
        return mEngine != null;
    }

    // ---------------------------------------------------------------- recording

    public void startRecord(String path) {
        // Uses the same rate as the per-frame updates in setImage.
        videoEncoder.startRecord(mContext, path, VIDEO_RATE);
    }

    public void stopRecord() {
        videoEncoder.stopRecord();
    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack callBack) {
        videoEncoder.setVideoRecorderCallBack(callBack);
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        videoEncoder.setOnRecorderErrorListener(listener);
    }

    /**
     * A short tap took a picture instead: the segment it started is dropped.
     */
    public void usePicReplaceVideo() {
        videoEncoder.revertRecord(0);
    }

    /**
     * The recorder takes its size from the first frame of each segment, so nothing is kept to
     * reset between segments.
     */
    public void resetLongVideoSize() {
    }

    public void onDestroy() {
        // The engine is recycled on the GL thread where its GL names live, while the encoder is
        // released right away on the caller's thread, possibly before that job runs.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    mEngine.recycle();
                    // Nulled so a later job builds a new engine instead of using the recycled one.
                    mEngine = null;
                }
                mResult = null;
            }
        });
        videoEncoder.release();
    }
}

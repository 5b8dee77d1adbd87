/*
 * Runs one GL thread per view: callers on other threads set fields under this object's monitor and
 * call notifyAll, and the loop wakes, picks exactly one action per pass and does it outside the
 * lock. The order of choice is exit, a queued job, releasing a window surface that is gone,
 * creating one, resizing, then drawing. The EGL display and context are made with the first
 * surface and kept until the thread ends, while window surfaces come and go with the view's
 * surface. surfaceDestroyed blocks its caller until the loop has released the EGL surface, so the
 * native window is never freed while still bound.
 */
package com.cydelor.facetune.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The GL thread of a BaseGLTextureView. It runs queued jobs in order and, while the view has a
 * surface, draws the renderer into it through EGL14: on request, or all the time in
 * RENDERMODE_CONTINUOUSLY. Whenever its job queue has run empty it tells the view.
 */
public class GLThread extends Thread {
    private static final String TAG = "GLThread";

    /** Picks the EGL configuration of the window surface. */
    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGLDisplay display);
    }

    /**
     * Makes the context used for every window surface; shared is the context to share objects
     * with, here always EGL_NO_CONTEXT.
     */
    public interface EGLContextFactory {
        EGLContext createContext(EGLDisplay display, EGLConfig config, EGLContext shared);

        void destroyContext(EGLDisplay display, EGLContext context);
    }

    /**
     * nativeWindow is the object handed to surfaceCreated, passed through unchanged.
     */
    public interface EGLWindowSurfaceFactory {
        EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow);

        void destroySurface(EGLDisplay display, EGLSurface surface);
    }

    /** RGBA 8888 with OpenGL ES 2 on a window. */
    public static class DefaultConfigChooser implements EGLConfigChooser {
        @Override
        public EGLConfig chooseConfig(EGLDisplay display) {
            int[] attrs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for at most one match; count[0] reports how many were found, and null comes
            // back when none fit, which then reaches createContext as the config.
            EGL14.eglChooseConfig(display, attrs, 0, configs, 0, 1, count, 0);
            return count[0] > 0 ? configs[0] : null;
        }
    }

    public static class DefaultContextFactory implements EGLContextFactory {
        @Override
        public EGLContext createContext(EGLDisplay display, EGLConfig config, EGLContext shared) {
            // Client version 2 matches the ES2 renderable bit the config chooser asks for.
            return EGL14.eglCreateContext(display, config, shared, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        }

        @Override
        public void destroyContext(EGLDisplay display, EGLContext context) {
            EGL14.eglDestroyContext(display, context);
        }
    }

    public static class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {
        @Override
        public EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow) {
            return EGL14.eglCreateWindowSurface(display, config, nativeWindow, new int[]{EGL14.EGL_NONE}, 0);
        }

        @Override
        public void destroySurface(EGLDisplay display, EGLSurface surface) {
            EGL14.eglDestroySurface(display, surface);
        }
    }

    /**
     * Weak, so this thread does not keep the view reachable; get() may return null once the view
     * is gone, which the job-queue notice checks.
     */
    private final WeakReference<BaseGLTextureView> mView;
    private final GLViewRenderer mRenderer;
    private final EGLConfigChooser mConfigChooser = new DefaultConfigChooser();
    private final EGLContextFactory mContextFactory = new DefaultContextFactory();
    private final EGLWindowSurfaceFactory mSurfaceFactory = new DefaultWindowSurfaceFactory();
    /**
     * Guarded by this object's monitor; remove(0) takes jobs in the order they were queued.
     */
    private final ArrayList<Runnable> mEvents = new ArrayList<Runnable>();

    private boolean mExit = false;
    private boolean mPaused = false;
    /**
     * Each draw chosen consumes the request, so several requestRender calls before a frame
     * collapse into one frame.
     */
    private boolean mRenderRequested = true;
    private int mRenderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    /**
     * The native window from surfaceCreated, or null when the view has none; guarded by the
     * monitor.
     */
    private Object mSurface;
    private boolean mSurfaceChanged = false;
    private int mWidth;
    private int mHeight;

    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    /**
     * Volatile because surfaceDestroyed reads it on the caller's thread while the loop writes it
     * outside the lock.
     */
    private volatile EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private EGLConfig mConfig;

    public GLThread(BaseGLTextureView view, GLViewRenderer renderer) {
        mView = new WeakReference<BaseGLTextureView>(view);
        mRenderer = renderer;
        setName("FacetuneGLThread");
    }

    @Override
    public void run() {
        // releaseEgl sits in finally so EGL is torn down whether the loop returns on exit, is
        // interrupted, or throws.
        try {
            loop();
        } catch (InterruptedException e) {
            Log.d(TAG, "interrupted");
        } finally {
            releaseEgl();
        }
    }

    private void loop() throws InterruptedException {
        while (true) {
            Runnable event = null;
            boolean create = false;
            boolean changed = false;
            boolean destroy = false;
            boolean draw = false;
            int width;
            int height;
            Object surface;
            synchronized (this) {
                while (true) {
                    if (mExit) {
                        return;
                    }
                    // Jobs come first, so they still run while paused or without a surface.
                    if (!mEvents.isEmpty()) {
                        event = mEvents.remove(0);
                        break;
                    }
                    // Chosen even while paused: a vanished window must be released so
                    // surfaceDestroyed can return.
                    if (mSurface == null && mEglSurface != EGL14.EGL_NO_SURFACE) {
                        destroy = true;
                        break;
                    }
                    // Pausing blocks only creating, resizing and drawing; any pending resize stays
                    // flagged until resume.
                    if (mSurface != null && !mPaused) {
                        if (mEglSurface == EGL14.EGL_NO_SURFACE) {
                            create = true;
                            changed = true;
                            break;
                        }
                        if (mSurfaceChanged) {
                            changed = true;
                            break;
                        }
                        // In continuous mode this branch is taken on every pass, so the thread
                        // never waits while it has a surface and is not paused.
                        if (mRenderRequested || mRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                            mRenderRequested = false;
                            draw = true;
                            break;
                        }
                    }
                    wait();
                }
                // Copied under the lock so the work below sees one consistent size and surface
                // even if callers change them meanwhile.
                width = mWidth;
                height = mHeight;
                surface = mSurface;
                // Cleared only when a resize is actually handled; a surfaceChanged arriving later
                // sets it again for the next pass.
                if (changed) {
                    mSurfaceChanged = false;
                }
            }
            if (event != null) {
                event.run();
                // Checked after the job, so a job queued while it ran, or by it, defers the empty
                // notice to the last job.
                boolean empty;
                synchronized (this) {
                    empty = mEvents.isEmpty();
                }
                BaseGLTextureView view = mView.get();
                if (empty && view != null) {
                    view.enentEmpty(true, 1);
                }
                // One job per pass: the loop re-enters the monitor, so remaining jobs still run
                // before any drawing.
                continue;
            }
            if (destroy) {
                // The renderer hears of the loss before the surface is unbound, while its GL state
                // is still current.
                mRenderer.onSurfaceDestroyed();
                releaseSurface();
                synchronized (this) {
                    // Wakes surfaceDestroyed, which waits for mEglSurface to become
                    // EGL_NO_SURFACE.
                    notifyAll();
                }
                continue;
            }
            if (create && !createEgl(surface)) {
                synchronized (this) {
                    // Dropping the window stops the loop retrying the same one on every pass; it
                    // waits for a new surfaceCreated.
                    mSurface = null;
                }
                continue;
            }
            if (create) {
                mRenderer.onSurfaceCreated();
            }
            // A new surface also set changed, so it gets onSurfaceCreated, then onSurfaceChanged
            // with the size from surfaceCreated, then a first frame.
            if (changed) {
                mRenderer.onSurfaceChanged(width, height);
                draw = true;
            }
            if (draw) {
                mRenderer.onDrawFrame();
                EGL14.eglSwapBuffers(mDisplay, mEglSurface);
            }
        }
    }

    /**
     * Display, config and context are made only on the first call and reused for later windows;
     * each call makes a fresh window surface, and on failure returns false with mEglSurface left
     * at EGL_NO_SURFACE.
     */
    private boolean createEgl(Object surface) {
        if (mDisplay == EGL14.EGL_NO_DISPLAY) {
            mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The version array receives the major number at index 0 and the minor at index 1; a
            // failed display is reset so the next surface starts over.
            if (mDisplay == null || !EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
                Log.e(TAG, "no EGL display");
                mDisplay = EGL14.EGL_NO_DISPLAY;
                return false;
            }
            mConfig = mConfigChooser.chooseConfig(mDisplay);
            mContext = mContextFactory.createContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT);
        }
        mEglSurface = mSurfaceFactory.createWindowSurface(mDisplay, mConfig, surface);
        // eglMakeCurrent binds the context to this thread, which every later renderer GL call
        // depends on.
        if (mEglSurface == null || mEglSurface == EGL14.EGL_NO_SURFACE
                || !EGL14.eglMakeCurrent(mDisplay, mEglSurface, mEglSurface, mContext)) {
            Log.e(TAG, "no EGL surface");
            mEglSurface = EGL14.EGL_NO_SURFACE;
            return false;
        }
        return true;
    }

    private void releaseSurface() {
        if (mEglSurface != EGL14.EGL_NO_SURFACE) {
            // The surface is unbound from the thread before it is destroyed.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            mSurfaceFactory.destroySurface(mDisplay, mEglSurface);
            mEglSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    private void releaseEgl() {
        releaseSurface();
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is destroyed only if a display was initialized, since both are made
            // together in createEgl.
            mContextFactory.destroyContext(mDisplay, mContext);
            EGL14.eglTerminate(mDisplay);
            mDisplay = EGL14.EGL_NO_DISPLAY;
            mContext = EGL14.EGL_NO_CONTEXT;
        }
    }

    public synchronized void surfaceCreated(Object surface, int width, int height) {
        mSurface = surface;
        mWidth = width;
        mHeight = height;
        notifyAll();
    }

    /**
     * Only marks the change; it is handled while a surface exists and the thread is not paused.
     */
    public synchronized void surfaceChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
        mSurfaceChanged = true;
        notifyAll();
    }

    /**
     * Returns once this thread has let go of the window surface (or has ended), as the caller
     * releases the surface on return.
     */
    public synchronized void surfaceDestroyed() {
        mSurface = null;
        notifyAll();
        // isAlive stops the caller blocking forever once the thread has ended; an interrupt
        // returns early, possibly before the release, with the flag restored.
        while (mEglSurface != EGL14.EGL_NO_SURFACE && isAlive()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void queueEvent(Runnable event) {
        mEvents.add(event);
        notifyAll();
    }

    public synchronized void requestRender() {
        mRenderRequested = true;
        notifyAll();
    }

    /**
     * Only RENDERMODE_CONTINUOUSLY is tested by the loop; any other value draws only on request.
     */
    public synchronized void setRenderMode(int mode) {
        mRenderMode = mode;
        notifyAll();
    }

    public synchronized void onPause() {
        // The EGL surface is kept while paused; only creating, resizing and drawing stop.
        mPaused = true;
        notifyAll();
    }

    public synchronized void onResume() {
        mPaused = false;
        // Requests one frame so the view repaints on resume.
        mRenderRequested = true;
        notifyAll();
    }

    /**
     * Ends the thread after the job it runs now, and waits for it.
     */
    public void requestExitAndWait() {
        synchronized (this) {
            // The flag is checked first in the wait loop, so queued jobs not yet started never
            // run.
            mExit = true;
            notifyAll();
        }
        try {
            // If the caller is interrupted, its flag is restored and this returns possibly before
            // the thread has ended.
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

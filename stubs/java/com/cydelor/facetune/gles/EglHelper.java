/*
 * Stand-in for the EGL10 helper of the facetune GL view (EGL is the device's, not rebuilt): it
 * makes no EGL context or surface. start() hands the GL thread a context wrapper of its own, a
 * surface is always made, and swapping the buffers always succeeds; nothing is drawn.
 */
package com.cydelor.facetune.gles;

import javax.microedition.khronos.egl.EGL10;

public class EglHelper implements IEglHelper {
    public EglHelper(GLThread.EGLConfigChooser configChooser, GLThread.EGLContextFactory contextFactory,
            GLThread.EGLWindowSurfaceFactory surfaceFactory) {
    }

    @Override
    public EglContextWrapper start(EglContextWrapper sharedContext) {
        return new EglContextWrapper();
    }

    @Override
    public boolean createSurface(Object surface) {
        return true;
    }

    @Override
    public void destroySurface() {
    }

    @Override
    public int swap() {
        return EGL10.EGL_SUCCESS;
    }

    @Override
    public void finish() {
    }

    @Override
    public void purgeBuffers() {
    }

    @Override
    public void setPresentationTime(long presentationTimeUS) {
    }
}

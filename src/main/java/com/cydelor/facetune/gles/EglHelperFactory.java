/*
 * Picks the EGL helper by platform level: EglHelperAPI17 on API 17 or later, where
 * android.opengl.EGL14 exists, otherwise EglHelper; both get the same config chooser, context
 * factory and window surface factory.
 */
package com.cydelor.facetune.gles;

import android.os.Build;

public class EglHelperFactory {
    public static IEglHelper create(GLThread.EGLConfigChooser eglConfigChooser
            , GLThread.EGLContextFactory eglContextFactory
            , GLThread.EGLWindowSurfaceFactory eglWindowSurfaceFactory) {
        IEglHelper eglHelper;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            eglHelper = new EglHelperAPI17(eglConfigChooser, eglContextFactory, eglWindowSurfaceFactory);
        }else {
            eglHelper = new EglHelper(eglConfigChooser, eglContextFactory, eglWindowSurfaceFactory);
        }
        return eglHelper;
    }
}

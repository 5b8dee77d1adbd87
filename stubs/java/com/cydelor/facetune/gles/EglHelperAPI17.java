/*
 * Stand-in for the EGL14 helper of the facetune GL view (EGL is the device's, not rebuilt): the
 * same plain helper as EglHelper, for API 17 and up.
 */
package com.cydelor.facetune.gles;

public class EglHelperAPI17 extends EglHelper {
    public EglHelperAPI17(GLThread.EGLConfigChooser configChooser, GLThread.EGLContextFactory contextFactory,
            GLThread.EGLWindowSurfaceFactory surfaceFactory) {
        super(configChooser, contextFactory, surfaceFactory);
    }
}

/*
 * Contract for EGL setup, surface creation, buffer swapping and teardown, implemented by EglHelper
 * and EglHelperAPI17.
 */
package com.cydelor.facetune.gles;

public interface IEglHelper {
    EglContextWrapper start(EglContextWrapper eglContextWrapper);

    boolean createSurface(Object obj);

    void destroySurface();

    int swap();

    void finish();

    void purgeBuffers();

    void setPresentationTime(long presentationTimeUS);
}

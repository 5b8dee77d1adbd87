/*
 * Holds one EGL context in two forms, the older javax.microedition EGL10 type and the
 * android.opengl EGL14 type, each with a getter and setter. EGL_NO_CONTEXT_WRAPPER is a shared
 * instance whose fields hold the two "no context" constants and whose setters ignore their
 * argument.
 */
package com.cydelor.facetune.gles;

import android.opengl.EGL14;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class EglContextWrapper {
    public static EglContextWrapper EGL_NO_CONTEXT_WRAPPER = new EGLNoContextWrapper();

    protected EGLContext eglContextOld;


    protected android.opengl.EGLContext eglContext;

    public EGLContext getEglContextOld() {
        return eglContextOld;
    }

    public void setEglContextOld(EGLContext eglContextOld) {
        this.eglContextOld = eglContextOld;
    }

    public android.opengl.EGLContext getEglContext() {
        return eglContext;
    }

    public void setEglContext(android.opengl.EGLContext eglContext) {
            this.eglContext = eglContext;
    }

    public static class EGLNoContextWrapper extends EglContextWrapper {
        public EGLNoContextWrapper() {
            eglContextOld = EGL10.EGL_NO_CONTEXT;
            // EGL14 exists only from API 17, so on older devices eglContext stays null here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                eglContext = EGL14.EGL_NO_CONTEXT;
            }
        }

        @Override
        public void setEglContextOld(EGLContext eglContextOld) {
        }

        @Override
        public void setEglContext(android.opengl.EGLContext eglContext) {
        }
    }
}

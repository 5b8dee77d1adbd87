/*
 * Declares the GL renderer callbacks that a view passes on to a tool's drawing code.
 */
package com.ixtanex.hz.selfportrait.editor.particle;

/**
 * The GL side of a tool drawn on a GLSurfaceView: the renderer's calls, passed on by the view.
 */
public interface IBaseOption {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();

    void onPause();

    void onDestroy();
}

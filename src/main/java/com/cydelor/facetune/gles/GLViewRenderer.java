package com.cydelor.facetune.gles;

/**
 * Callbacks for a GL view's surface lifecycle and per-frame drawing.
 */
public interface GLViewRenderer {
    /**
     * GLView Surface创建回调
     */
    void onSurfaceCreated();

    /**
     * GLView Surface大小变化回调
     * @param width
     * @param height
     */
    void onSurfaceChanged(int width, int height);

    /**
     * GLView Surface绘制回调
     */
    void onDrawFrame();

    /**
     * GLView Surface销毁回调
     */
    void onSurfaceDestroyed();
}

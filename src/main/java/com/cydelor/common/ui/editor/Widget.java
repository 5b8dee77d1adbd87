/*
 * Contract for touch-driven editor widgets that handle events and draw.
 */
package com.cydelor.common.ui.editor;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * 文字编辑框具备的能力
 */
public interface Widget {

    boolean dispatchTouchEvent(MotionEvent event);

    void draw(Canvas canvas);
}

/*
 * Letterboxes a TextureView's content to a given video aspect ratio by setting the view's
 * transform rather than its layout size. The content is scaled to the largest size that fits the
 * view, then centred. Example: a 1080x1920 view and 1920x1080 video give ratio 0.5625, so 1080x607
 * offset by (0, 656).
 */
package com.cydelor.facetune.gles;

import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.TextureView;

public class TextureViewHelper {

    /**
     * 根据纵横比调节TextureView大小
     *
     * @param textureView
     * @param videoWidth
     * @param videoHeight
     */
    public static void adjustAspectRatio(@NonNull TextureView textureView, int videoWidth, int videoHeight) {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        textureView.getTransform(txform);
        // setScale replaces whatever transform getTransform read, so any earlier transform is
        // discarded.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        textureView.setTransform(txform);
    }
}

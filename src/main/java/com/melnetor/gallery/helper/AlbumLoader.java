/*
 * Contract for image loading: it covers entries or paths drawn with a blur value and an int resId,
 * and video frames either passed to a listener callback or returned directly as a Bitmap.
 */
package com.melnetor.gallery.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melnetor.gallery.data.PhotoInfo;

public interface AlbumLoader {

    public interface OnResultListener {
        void onResultLoaded(ImageView imageView, PhotoInfo info, Bitmap bitmap);
    }

    void loadAlbumFile(ImageView imageView, PhotoInfo file, int blurValue, int resId);

    void loadImage(ImageView imageView, String file, int blurValue, int resId);

    void loadVideoFrameAtTime(ImageView imageView, PhotoInfo file, OnResultListener listener);

    Bitmap loadVideoFrameAtTime(Context activity, PhotoInfo file);

}

/*
 * Loads an image URL through Glide as a bitmap. It either puts the bitmap straight into an
 * ImageView or hands it to a callback together with the url that was asked for.
 */
package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads pictures from the network (through Glide, with its caches) into a view or a callback.
 */
public class Downloader {

    public interface CallBack {
        /**
         * url is the one passed to loadBitmap, so one callback shared by several requests can tell
         * which of them finished.
         */
        void onCallback(Bitmap bitmap, String url);
    }

    public void loadBitmap(Context context, String url, ImageView imageView) {
        Glide.with(context).asBitmap().load(url).into(imageView);
    }

    /**
     * The callback gets the bitmap with the url it was asked for; nothing on failure.
     */
    public void loadBitmap(Context context, final String url, final CallBack callBack) {
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The target overrides only the ready method, so only a decoded bitmap reaches the
                // callback. The url comes from the enclosing call.
                callBack.onCallback(resource, url);
            }
        });
    }
}

/*
 * Collects a URL, an optional scale and a callback on a fresh object, then starts a Glide bitmap
 * request whose target forwards success or failure to the callback. download asks for the resized
 * address when a scale is set; downloadNotResize always asks for the plain URL.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

/**
 * Fetches a web image as a Bitmap through Glide: getInstance(context).setImageUrl(url)
 * [.setScaleType(scale)].addListener(callback).download(). Each getInstance starts a new request;
 * start it on the main thread. The callback gets the bitmap in its full size together with the
 * URL that was set, so a caller can tell whether it is still the image it wants.
 */
public class GlideUtil {

    public interface Callback {
        void onResourceReady(Bitmap resource, String url);

        void onLoadFailed();
    }

    private final Context mContext;
    private String mImageUrl;
    private BitmapServerUtil.Scale mScale;
    private Callback mCallback;

    private GlideUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns a new object every time, so downloads running at once keep separate URLs and
     * callbacks.
     */
    public static GlideUtil getInstance(Context context) {
        return new GlideUtil(context);
    }

    public GlideUtil setImageUrl(String url) {
        mImageUrl = url;
        return this;
    }

    /**
     * Asks the image server for a copy of that size.
     */
    public GlideUtil setScaleType(BitmapServerUtil.Scale scale) {
        mScale = scale;
        return this;
    }

    public GlideUtil addListener(Callback callback) {
        mCallback = callback;
        return this;
    }

    public void download() {
        load(mScale == null ? mImageUrl : BitmapServerUtil.getResizeBitmapUri(mImageUrl, mScale, null));
    }

    /**
     * Fetches the image as it is stored, ignoring any scale set.
     */
    public void downloadNotResize() {
        load(mImageUrl);
    }

    private void load(String address) {
        // Copied into finals when the request starts, so later setter calls on this object don't
        // change what this request reports. The URL handed on is always the one that was set,
        // never the resized address.
        final String url = mImageUrl;
        final Callback callback = mCallback;
        // A SimpleTarget built without a size asks Glide for the image in its original dimensions.
        Glide.with(mContext).asBitmap().load(address).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // A missing callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onResourceReady(resource, url);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        });
    }
}

/*
 * transform cuts the largest centred square from the source and paints it as a circle through an
 * anti-aliased BitmapShader onto a square bitmap from Glide's pool. When the border width is
 * positive it strokes a ring over the edge. equals, hashCode and updateDiskCacheKey all use the
 * border colour and width. So transformations with the same two values share cached results, and
 * different ones do not.
 */
package com.melnetor.selfie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A Glide transformation that cuts the picture to a circle (its centre square) with a border ring
 * of the given colour and width.
 */
public class GlideCircleTransform extends BitmapTransformation {
    private static final String ID = "com.melnetor.selfie.GlideCircleTransform";

    private final int mBorderColor;
    private final int mBorderWidth;

    public GlideCircleTransform(Context context, int borderColor, int borderWidth) {
        mBorderColor = borderColor;
        mBorderWidth = borderWidth;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        // The output is a size by size square: a 400 by 300 source gives 300, and the square is
        // cut from x 50 to 350, since (400 - 300) / 2 = 50.
        int size = Math.min(source.getWidth(), source.getHeight());
        // get returns a transparent bitmap, so the corners outside the circle stay see-through.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        // The shader bitmap is exactly the canvas size, so the circle shows the square's pixels at
        // their own positions.
        paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (mBorderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(mBorderColor);
            border.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the whole ring inside. With size 300 and width 4 the radius is 148 and the ring
            // spans 146 to 150.
            canvas.drawCircle(radius, radius, radius - mBorderWidth / 2f, border);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform && ((GlideCircleTransform) o).mBorderColor == mBorderColor
                && ((GlideCircleTransform) o).mBorderWidth == mBorderWidth;
    }

    @Override
    public int hashCode() {
        // Mixes the class ID with both values, matching equals, which compares only those two.
        return ID.hashCode() + 31 * mBorderColor + mBorderWidth;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // Eight bytes follow the ID bytes, colour then width as big-endian ints, so the disk key
        // changes when either value does.
        messageDigest.update(ByteBuffer.allocate(8).putInt(mBorderColor).putInt(mBorderWidth).array());
    }
}

package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.TypedValue;

import java.io.InputStream;

/**
 * Two static helpers: one decodes a stream with resource-style density scaling, the other builds a
 * mosaic by shrinking a picture and stretching it back without filtering.
 */
public class BitmapUtil {

    /**
     * Decodes the stream as a resource would be: scaled from the default density to the
     * screen's.
     */
    public static Bitmap decodeBitmapResource(Context context, InputStream is) {
        // A fresh TypedValue has density 0, which decodeResourceStream treats as the default 160
        // dpi, scaling to the screen density.
        return BitmapFactory.decodeResourceStream(context.getResources(), new TypedValue(), is, null, null);
    }

    /**
     * A mosaic of source, in blocks of 1/32 of its longer side; a non-null color bitmap is
     * stretched over it and multiplied in as a tint.
     */
    public static Bitmap makeMosaicBitmap(Bitmap source, Bitmap color) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Example: 1000 x 600 gives a block of 31 and a small copy of 32 x 19. Pictures under 64
        // px on the longer side get a block of 1 and no visible mosaic.
        int block = Math.max(1, Math.max(width, height) / 32);
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / block), Math.max(1, height / block), false);
        Bitmap mosaic = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mosaic);
        Rect bounds = new Rect(0, 0, width, height);
        // A null paint draws without filtering, so each small pixel becomes a hard-edged block.
        canvas.drawBitmap(small, null, bounds, null);
        // createScaledBitmap may hand back source itself when the size is unchanged, so only a new
        // bitmap is recycled.
        if (small != source) {
            small.recycle();
        }
        if (color != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            // MULTIPLY darkens each channel by the colour, and white leaves the mosaic as it is.
            canvas.drawBitmap(color, null, bounds, paint);
        }
        return mosaic;
    }
}

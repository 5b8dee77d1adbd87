/*
 * Wraps a GL texture that can be filled from a Bitmap, a JPEG byte array or raw pixel planes, and
 * remembers the size of what was last uploaded. Each load goes through prepare, which creates the
 * name once and binds it with linear filtering and edge clamping, and then replaces the storage,
 * so later loads reuse the same name. A wrapper built from an existing name shares that name, so
 * its recycle also deletes the owner's texture.
 */
package com.melnetor.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One GL texture name with the size of the image loaded into it. The name is created on the first
 * load, so every load and recycle must run on the GL thread.
 */
public class Texture {

    /**
     * 0 means no name yet; prepare and recycle both depend on that.
     */
    private int mTexName = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    public Texture() {
    }

    /**
     * Wraps a texture that someone else owns, such as an FBO's colour attachment.
     */
    public Texture(int texName, int width, int height) {
        mTexName = texName;
        mWidth = width;
        mHeight = height;
    }

    private void prepare() {
        // A wrapped name is non-zero, so loading into such a wrapper overwrites the owner's
        // texture instead of creating a new one.
        if (mTexName == 0) {
            int[] names = new int[1];
            GLES20.glGenTextures(1, names, 0);
            mTexName = names[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexName);
        // With linear filters and no mipmaps, together with edge clamping, a texture of any size,
        // not only a power of two, samples completely in GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public void load(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        prepare();
        // GLUtils takes the format and type from the bitmap's config, and the texture takes the
        // bitmap's full size.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        ShaderUtil.checkGlError("Texture.load");
        mWidth = bmp.getWidth();
        mHeight = bmp.getHeight();
    }

    /**
     * Decodes a JPEG and turns it upright by its EXIF orientation, so the texture holds the picture
     * as it is viewed. Undecodable data leaves the texture as it was.
     */
    public void load(byte[] jpeg) {
        if (jpeg == null) {
            return;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bmp == null) {
            return;
        }
        int degree = 0;
        try {
            // EXIF is read from a second stream over the same bytes; a read failure leaves degree
            // at 0, so the picture loads unrotated.
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the pure rotations are handled; mirrored orientations fall through to 0 and
            // load as stored.
            degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree != 0) {
            Matrix m = new Matrix();
            m.setRotate(degree);
            // A rotation of 90 or 270 swaps the sides, e.g. a 4000 x 3000 decode becomes a 3000 x
            // 4000 texture; the filter flag smooths the resampling.
            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            // createBitmap can return the same object, so the source is recycled only when a new
            // bitmap came back.
            if (rotated != bmp) {
                bmp.recycle();
                bmp = rotated;
            }
        }
        load(bmp);
        // The bitmap is needed only until the upload, because load(Bitmap) does not keep it, so it
        // is freed here.
        bmp.recycle();
    }

    /**
     * Skin smoothing at decode belongs to the native beauty engine, which is not rebuilt here, so
     * the JPEG is loaded as it is whatever the level.
     */
    public void load(byte[] jpeg, float beauty) {
        load(jpeg);
    }

    /**
     * Loads raw planes, for example the luminance or the interleaved chroma of an NV21 frame, with
     * one or two bytes per texel according to glFormat.
     */
    public void load(byte[] data, int offset, int width, int height, int glFormat) {
        if (data == null || width <= 0 || height <= 0) {
            return;
        }
        // Bytes per texel are 2 for luminance-alpha, 4 for RGBA and 1 otherwise, e.g. the chroma
        // plane of a 640 x 480 NV21 frame loads as 320 x 240 luminance-alpha, which is 153600
        // bytes.
        int bpp = glFormat == GLES20.GL_LUMINANCE_ALPHA ? 2 : (glFormat == GLES20.GL_RGBA ? 4 : 1);
        // The byte count the plane needs, limited to the bytes after offset; nothing is left when
        // offset is at or past the end.
        int len = Math.min(width * height * bpp, data.length - offset);
        if (len <= 0) {
            return;
        }
        prepare();
        // Row alignment is set to 1 because rows in one- or two-byte formats are not padded to 4
        // bytes, e.g. a 321-wide luminance row is exactly 321 bytes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, glFormat, width, height, 0, glFormat,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, offset, len));
        ShaderUtil.checkGlError("Texture.load raw");
        mWidth = width;
        mHeight = height;
    }

    public int getTexName() {
        return mTexName;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Records a size without touching the GL storage, e.g. after a pass drew into part of it.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void recycle() {
        // Only the name is cleared, so a later load creates a new one; the recorded sizes stay as
        // they were.
        if (mTexName != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTexName}, 0);
            mTexName = 0;
        }
    }
}

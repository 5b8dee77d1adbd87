/*
 * Owns one framebuffer object and the texture it renders into, and hands that texture to other
 * passes as a Texture wrapper. initFBO creates both names but no storage. setTexSize allocates the
 * storage and creates the wrapper, so until it runs getTexture returns null and the viewport is 0
 * x 0. bindFrameBuffer sends drawing into the texture and unbindFrameBuffer returns it to the
 * default framebuffer. uninitFBO deletes both names and zeroes the fields.
 */
package com.melnetor.gles;

import android.opengl.GLES20;

/**
 * One framebuffer with an RGBA colour texture, the colour-only counterpart of
 * com.lanrovo.camerabase.gles.FBOWithDepth. All methods need the GL thread, and initFBO must run
 * before bindFrameBuffer.
 */
public class FBO {

    private int mFrameBuffer = 0;
    private int mTexName = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private Texture mTexWrapper = null;

    public void initFBO() {
        int[] names = new int[1];
        GLES20.glGenFramebuffers(1, names, 0);
        mFrameBuffer = names[0];
        GLES20.glGenTextures(1, names, 0);
        mTexName = names[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexName);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        ShaderUtil.checkGlError("FBO.initFBO");
    }

    /**
     * Reallocates the colour storage only when the size changes.
     */
    public void setTexSize(int width, int height) {
        // The null-wrapper check forces the first allocation even when the requested size equals
        // the initial 0 x 0.
        if (mWidth != width || mHeight != height || mTexWrapper == null) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexName);
            // Null data allocates uninitialised storage, which later draws fill.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            ShaderUtil.checkGlError("FBO.setTexSize");
            mWidth = width;
            mHeight = height;
            // A new wrapper is made on each reallocation so that its recorded size matches; it
            // shares mTexName, so calling recycle on the wrapper would delete this FBO's texture.
            mTexWrapper = new Texture(mTexName, width, height);
        }
    }

    public void bindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        // The texture is attached again on every bind, so the attachment always follows the
        // current mTexName.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTexName, 0);
        // The viewport follows the texture size, so one draw covers the whole attachment.
        GLES20.glViewport(0, 0, mWidth, mHeight);
    }

    public void unbindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        ShaderUtil.checkGlError("FBO.unbindFrameBuffer");
    }

    public Texture getTexture() {
        return mTexWrapper;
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

    public void uninitFBO() {
        GLES20.glDeleteTextures(1, new int[]{mTexName}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
        ShaderUtil.checkGlError("FBO.uninitFBO");
        mTexName = 0;
        mFrameBuffer = 0;
        mTexWrapper = null;
        // Clearing the wrapper and the sizes makes the next setTexSize, after a new initFBO,
        // allocate storage again.
        mWidth = 0;
        mHeight = 0;
    }
}

/*
 * Manages one OpenGL ES 2.0 offscreen target: a framebuffer whose color output is an RGBA texture,
 * plus a 16-bit depth renderbuffer that is attached on request at each bind. Calls go in this
 * order: initFBO to generate the names, setTexSize to give them storage, bindFrameBuffer and
 * unbindFrameBuffer around each draw, then uninitFBO. All of them share mWidth, mHeight and
 * texName, and each needs the GL context current on the calling thread.
 */
package com.lanrovo.camerabase.gles;

import android.opengl.GLES20;

import com.melnetor.gles.ShaderUtil;
import com.melnetor.gles.Texture;

import java.nio.IntBuffer;

public class FBOWithDepth {

    /**
     * Each IntBuffer has capacity one; it is the output slot for the matching glGen call and the
     * input for the matching glDelete call.
     */
    private IntBuffer mFBOTexture = null;
    private IntBuffer mFBOFrameBuffer = null;
    private IntBuffer mDepthRenderBuffer = null;
    /**
     * Texture attached as the color output: either the one generated in initFBO or one adopted
     * through the three-argument setTexSize.
     */
    int texName;
    /**
     * Stays null until a setTexSize call changes the size.
     */
    private Texture mTexWrapper = null;

    private int mWidth = 0;
    private int mHeight = 0;

    public void initFBO() {
        mFBOFrameBuffer = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, mFBOFrameBuffer);

        // create a framebuffer objects texture name.

        mFBOTexture = IntBuffer.allocate(1);
        GLES20.glGenTextures(1, mFBOTexture);

        texName = mFBOTexture.get(0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
        ShaderUtil.checkGlError("initFBO glBindTexture");

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Use clamp to edge
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        ShaderUtil.checkGlError("FBO.initFBO");

        mDepthRenderBuffer = IntBuffer.allocate(1);
        GLES20.glGenRenderbuffers(1, mDepthRenderBuffer);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthRenderBuffer
                .get(0));
        // The size here is whatever mWidth and mHeight hold, which is 0x0 on a fresh instance;
        // setTexSize replaces this buffer once a real size arrives.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,
                GLES20.GL_DEPTH_COMPONENT16, mWidth,
                mHeight);

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
    }

    public void setTexSize(int width, int height) {
        // Only a size change does work. Going from 0x0 to 1280x720 allocates texture storage with
        // no pixel data and a new depth buffer, while a repeated 1280x720 call returns at once.
        if (mWidth != width || mHeight != height) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
            ShaderUtil.checkGlError("glBindTexture" + texName);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width,
                    height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            ShaderUtil.checkGlError("glTexImage2D");

            mWidth = width;
            mHeight = height;

            mTexWrapper = new Texture(texName, mWidth, mHeight);

            ShaderUtil.checkGlError("FBO.setTexSize");

            // The old depth buffer is deleted so that a resize does not leave one GL renderbuffer
            // behind for each earlier size.
            if (mDepthRenderBuffer != null) {
                GLES20.glDeleteRenderbuffers(1, mDepthRenderBuffer);
                mDepthRenderBuffer = null;
            }

            mDepthRenderBuffer = IntBuffer.allocate(1);
            GLES20.glGenRenderbuffers(1, mDepthRenderBuffer);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER,
                    mDepthRenderBuffer.get(0));
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,
                    GLES20.GL_DEPTH_COMPONENT16, mWidth, mHeight);

            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        }
    }

    public void setTexSize(int texture_id, int width, int height) {
        // Adopts an external texture without allocating storage or resizing the depth
        // renderbuffer; if the size is unchanged, the new id is not stored either.
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            texName = texture_id;

            mTexWrapper = new Texture(texture_id, mWidth, mHeight);

            ShaderUtil.checkGlError("FBO.setTexSize");

        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void bindFrameBuffer(boolean useDepthBuffer) {

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
                mFBOFrameBuffer.get(0));
        // The color attachment is set again on every bind, so a texture swapped in through
        // setTexSize takes effect at the next bind.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texName, 0);

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
        }

        // The viewport matches the texture size so that drawing covers it exactly.
        GLES20.glViewport(0, 0,
                mWidth, mHeight);

        if (useDepthBuffer) {
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
                    mDepthRenderBuffer.get(0));

            status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            }

            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

        } else {
            // Attaching renderbuffer 0 detaches any depth buffer left over from an earlier bind
            // that used depth.
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, 0);

            status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            }

            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

        }

    }

    public int getTexName() {
        return texName;
    }

    public Texture getTexture() {
        return mTexWrapper;
    }

    public void unbindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        ShaderUtil.checkGlError("FBO.unbindFrameBuffer");

    }

    public void uninitFBO() {
        // Deletes the texture generated in initFBO, not one adopted through setTexSize.
        GLES20.glDeleteTextures(1, mFBOTexture);
        GLES20.glDeleteFramebuffers(1, mFBOFrameBuffer);

        ShaderUtil.checkGlError("FBO.uninitFBO");

        if (mDepthRenderBuffer != null)
            GLES20.glDeleteRenderbuffers(1, mDepthRenderBuffer);
    }

}

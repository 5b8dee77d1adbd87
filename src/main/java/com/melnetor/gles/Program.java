/*
 * Compiles a vertex shader and a fragment shader into one program at construction, and records for
 * each uniform name which texture to sample and on which unit. Setters take effect immediately
 * through glUseProgram. draw rebinds every recorded texture, calls setVetextAttribs to point
 * aPosition and aTextureCoord at the quad, and then draws four vertices. recycle deletes the GL
 * objects and forgets the textures and buffers.
 */
package com.melnetor.gles;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A linked GL program that draws one full-frame quad as a triangle strip. Setters apply at once,
 * with the program in use, and textures are also bound again on each draw, each uniform name
 * keeping its own texture unit. All calls belong on the GL thread.
 */
public class Program {
    private static final String TAG = "Program";

    /** Quad corners for a triangle strip: bottom-left, bottom-right, top-left, top-right. */
    public static final float[] VERTEXT_COOD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Texture coordinates matching VERTEXT_COOD. */
    public static final float[] TEXTURE_COOD = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    protected int mProgram = 0;
    private int mVertexShader = 0;
    private int mFragmentShader = 0;
    /**
     * Insertion-ordered, so draw rebinds textures in the order their names were first set.
     */
    private final Map<String, Texture> mTextures = new LinkedHashMap<String, Texture>();
    /**
     * Maps a name to its unit; units are handed out as 0, 1, 2 in the order names are first seen
     * and never change, so a replaced texture keeps its unit.
     */
    private final Map<String, Integer> mTextureUnits = new HashMap<String, Integer>();
    // Client-side arrays are read at draw time, so their buffers are kept alive here.
    private final Map<String, FloatBuffer> mAttribs = new HashMap<String, FloatBuffer>();

    public Program(String vertexShader, String fragmentShader) {
        mVertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        mFragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, mVertexShader);
        GLES20.glAttachShader(mProgram, mFragmentShader);
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            // A failed link is only logged and the program name is kept, so later use of it
            // produces GL errors that checkGlError logs.
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source == null ? "" : source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile error is logged and the shader name is still returned, so construction goes on
        // to link and also logs the link failure.
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void setUniformTexture(String name, Texture texture) {
        // A null texture leaves any earlier texture for that name in place.
        if (texture == null) {
            return;
        }
        Integer unit = mTextureUnits.get(name);
        if (unit == null) {
            // The unit is the number of names seen before, e.g. the first name gets unit 0 and a
            // second, different name gets unit 1.
            unit = mTextureUnits.size();
            mTextureUnits.put(name, unit);
        }
        mTextures.put(name, texture);
        GLES20.glUseProgram(mProgram);
        bindTexture(name, texture, unit);
    }

    private void bindTexture(String name, Texture texture, int unit) {
        // GL_TEXTURE0 + unit selects the unit, because the constants are consecutive, so unit 1 is
        // GL_TEXTURE1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexName());
        // The sampler uniform receives the unit number, not the texture name; a name the shader
        // lacks gives location -1, which glUniform1i ignores.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, name), unit);
    }

    public void setUniform1f(String name, float value) {
        GLES20.glUseProgram(mProgram);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, name), value);
    }

    /**
     * The nine values are in row-major order, as Matrix.getValues gives them, and are passed
     * untransposed, so a shader that writes vec3 * mat multiplies by the rows.
     */
    public void setUniformMatrix3fv(String name, float[] values) {
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(mProgram, name), 1, false, values, 0);
    }

    public void setVetextAttribPointer(String name, float[] values) {
        // Four bytes per float in native order, because glVertexAttribPointer reads the client
        // memory directly.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        mAttribs.put(name, buffer);
        GLES20.glUseProgram(mProgram);
        int location = GLES20.glGetAttribLocation(mProgram, name);
        // An attribute the shader lacks, or that the compiler removed, gives -1 and is skipped.
        if (location >= 0) {
            GLES20.glEnableVertexAttribArray(location);
            // Two components per vertex, so an eight-value array describes the four vertices that
            // draw uses.
            GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
        }
    }

    /**
     * Called before each draw; subclasses that move the texture coordinates override it.
     */
    protected void setVetextAttribs() {
        setVetextAttribPointer("aPosition", VERTEXT_COOD);
        setVetextAttribPointer("aTextureCoord", TEXTURE_COOD);
    }

    public void draw() {
        GLES20.glUseProgram(mProgram);
        for (Map.Entry<String, Texture> e : mTextures.entrySet()) {
            // Rebinding before each draw restores the units, because other programs may have bound
            // different textures to them since the setter ran.
            bindTexture(e.getKey(), e.getValue(), mTextureUnits.get(e.getKey()));
        }
        // Attributes are set on every draw because enabled arrays and pointers are global GL state
        // that other programs change.
        setVetextAttribs();
        // Four vertices drawn as a strip make two triangles, vertices (0,1,2) and (1,2,3), which
        // together cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ShaderUtil.checkGlError("Program.draw");
    }

    public void recycle() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            GLES20.glDeleteShader(mVertexShader);
            GLES20.glDeleteShader(mFragmentShader);
            mProgram = 0;
        }
        // The maps are cleared even when the program is already gone, so a second recycle deletes
        // nothing.
        mTextures.clear();
        mAttribs.clear();
    }
}

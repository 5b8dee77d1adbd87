/*
 * Wraps the shader pair taken from a Filter and binds its uniforms before each draw.
 * setFilterParams walks the template's params in order and caches each file texture by param name,
 * so calling it again for later frames uploads every bitmap only once. The single-value setters
 * each write one uniform straight away, while draw adds the elapsed time and the particle array
 * just before the base draw. The cached textures belong to this program and are freed in recycle
 * ahead of the base program.
 */
package com.melnetor.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.melnetor.gles.Program;
import com.melnetor.gles.Texture;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one filter template's shaders over an image texture. The template's params.json entries
 * become uniforms: {"name", "value"} a float, {"name", "file"} a texture loaded from the template.
 * The shaders may also read texture, strength, imgRatio, faceRect (vec4 left, top, right,
 * bottom, 0..1), matrix (mat3), filterRotate (degrees), time (seconds since startAnimation) and
 * particles (float array).
 */
public class FilterProgram extends Program {

    private final Filter mFilter;
    /**
     * Textures loaded for file params, keyed by param name; filled lazily by setFilterParams and
     * emptied only by recycle.
     */
    private final Map<String, Texture> mParamTextures = new HashMap<String, Texture>();
    private float[] mParticles = null;
    /**
     * Uptime in ms when the animation started, or -1 while stopped; draw sends time only when this
     * is 0 or more.
     */
    private long mAnimationStart = -1;

    public FilterProgram(Filter filter) {
        super(filter.getVertextShader(), filter.getFragmentShader());
        mFilter = filter;
    }

    public Filter getFilter() {
        return mFilter;
    }

    public void setFilterParams() {
        int count = mFilter.getParamsCount();
        for (int i = 0; i < count; i++) {
            JSONObject param = mFilter.getParam(i);
            if (param == null) {
                continue;
            }
            String name = param.optString("name");
            // The null fallback gives null when the key is absent, which is what separates texture
            // params from float params.
            String file = param.optString("file", null);
            if (file != null) {
                Texture tex = mParamTextures.get(name);
                // A name already in the cache reuses its texture, so a repeated call uploads
                // nothing.
                if (tex == null) {
                    Bitmap bmp = mFilter.createBitmap(file);
                    tex = new Texture();
                    tex.load(bmp);
                    // The bitmap is recycled right after load, since only the texture is used from
                    // here on.
                    if (bmp != null) {
                        bmp.recycle();
                    }
                    mParamTextures.put(name, tex);
                }
                setUniformTexture(name, tex);
            } else if (param.has("value")) {
                // JSON numbers come back as double and are narrowed to float, so 0.35 becomes
                // 0.35f.
                setUniform1f(name, (float) param.optDouble("value"));
            }
        }
    }

    public void setImageTexture(Texture texture) {
        setUniformTexture("texture", texture);
    }

    public void setImgRatio(float ratio) {
        setUniform1f("imgRatio", ratio);
    }

    public void setStrength(float strength) {
        setUniform1f("strength", strength);
    }

    public void setFaceRect(RectF rect) {
        // Null stands for the whole image, 0,0 to 1,1.
        RectF r = rect == null ? new RectF(0, 0, 1, 1) : rect;
        // The program is bound first because glUniform calls write to whichever program is in use.
        GLES20.glUseProgram(mProgram);
        GLES20.glUniform4f(GLES20.glGetUniformLocation(mProgram, "faceRect"), r.left, r.top, r.right, r.bottom);
    }

    public void setMatrix(Matrix matrix) {
        // Matrix.getValues fills the nine floats in row order.
        float[] values = new float[9];
        matrix.getValues(values);
        setUniformMatrix3fv("matrix", values);
    }

    public void setFilterRotate(int degrees) {
        setUniform1f("filterRotate", degrees);
    }

    public void startAnimation() {
        mAnimationStart = SystemClock.uptimeMillis();
    }

    public void stopAnimation() {
        mAnimationStart = -1;
    }

    public void setParticles(float[] particles) {
        mParticles = particles;
    }

    public float[] getParticles() {
        return mParticles;
    }

    @Override
    public void draw() {
        if (mAnimationStart >= 0) {
            // Elapsed milliseconds become seconds: 1500 ms after startAnimation gives time 1.5.
            setUniform1f("time", (SystemClock.uptimeMillis() - mAnimationStart) / 1000f);
        }
        // A null or empty array sends nothing, leaving the uniform as it was last set.
        if (mParticles != null && mParticles.length > 0) {
            GLES20.glUseProgram(mProgram);
            GLES20.glUniform1fv(GLES20.glGetUniformLocation(mProgram, "particles"), mParticles.length, mParticles, 0);
        }
        super.draw();
    }

    @Override
    public void recycle() {
        // Param textures are freed before the base program, and the cache is cleared so a later
        // setFilterParams would load them again.
        for (Texture tex : mParamTextures.values()) {
            tex.recycle();
        }
        mParamTextures.clear();
        super.recycle();
    }
}

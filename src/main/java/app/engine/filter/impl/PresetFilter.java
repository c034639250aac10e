/*
 * Turns a subclass's shader body into a complete filter: HEADER is prepended, and the look-up
 * drawables are uploaded as textures in onInit and bound again before each draw in applyUniforms.
 * The constructor only stores the ids and sizes the arrays, so onInit must run on the GL thread
 * before any applyUniforms call, and onDestroy deletes the uploaded textures.
 */
package app.engine.filter.impl;

import app.filter.core.BaseFilter;
import app.media.bytes.MediaUtils;
import app.video.media.VideoShaderSource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Common part of the colour presets MediaUtils.newFilter creates: one fragment shader over the
 * input texture (uTexture) plus up to four look-up textures from the app's drawables (DrawableIds),
 * bound to texture units 1.. as uTexture2, uTexture3, ... The shaders use the helpers in HEADER.
 */
public abstract class PresetFilter extends BaseFilter {

    /**
     * Declarations every preset shader starts with: the curve look-up reads a 256-wide map per
     * channel, the blend helpers are the usual overlay/screen/soft-light formulas.
     */
    public static final String HEADER =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D uTexture2;\n"
            + "uniform sampler2D uTexture3;\n"
            + "uniform sampler2D uTexture4;\n"
            + "uniform sampler2D uTexture5;\n"
            + "uniform vec2 uTexelSize;\n"
            + "vec3 curve(sampler2D map, vec3 c) {\n"
            + "    return vec3(texture2D(map, vec2(c.r, 0.5)).r, texture2D(map, vec2(c.g, 0.5)).g,\n"
            + "            texture2D(map, vec2(c.b, 0.5)).b);\n"
            + "}\n"
            + "float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n"
            + "vec3 overlay(vec3 base, vec3 blend) {\n"
            + "    return mix(2.0 * base * blend, 1.0 - 2.0 * (1.0 - base) * (1.0 - blend), step(0.5, base));\n"
            + "}\n"
            + "vec3 screen(vec3 base, vec3 blend) { return 1.0 - (1.0 - base) * (1.0 - blend); }\n"
            + "vec3 softLight(vec3 base, vec3 blend) {\n"
            + "    return mix(2.0 * base * blend + base * base * (1.0 - 2.0 * blend),\n"
            + "            sqrt(base) * (2.0 * blend - 1.0) + 2.0 * base * (1.0 - blend), step(0.5, blend));\n"
            + "}\n"
            + "vec3 saturate(vec3 c, float s) { return mix(vec3(luma(c)), c, s); }\n";

    /**
     * HEADER comes first so each body can call curve, luma, overlay, screen, softLight and
     * saturate without declaring them.
     */
    public final String fragmentShader;
    /**
     * The three arrays are parallel: index i holds the drawable id, its GL texture name and the
     * location of uniform uTexture(i + 2).
     */
    public final int[] textureRes;
    public final int[] textures;
    public final int[] samplerLocations;
    /**
     * Stays -1 before onInit; GL ignores uniform calls at location -1, as happens when a body
     * never reads uTexelSize.
     */
    public int texelSizeLocation = -1;

    public PresetFilter(String fragmentBody, int... textureRes) {
        this.fragmentShader = HEADER + fragmentBody;
        this.textureRes = textureRes;
        this.textures = new int[textureRes.length];
        this.samplerLocations = new int[textureRes.length];
    }

    @Override
    public void onInit() {
        initProgram(VideoShaderSource.base_vert, fragmentShader);
        texelSizeLocation = GLES20.glGetUniformLocation(programId, "uTexelSize");
        // Look-up i feeds uniform uTexture(i + 2), so the second id passed to the constructor
        // becomes uTexture3.
        for (int i = 0; i < textureRes.length; i++) {
            textures[i] = loadDrawableTexture(textureRes[i]);
            samplerLocations[i] = GLES20.glGetUniformLocation(programId, "uTexture" + (i + 2));
        }
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // Sets the size of one texel in texture coordinates, e.g. 1/1280 by 1/720 for a 1280x720
        // surface; Math.max keeps a zero surface size from dividing by zero.
        GLES20.glUniform2f(texelSizeLocation, 1f / Math.max(1, surfaceWidth), 1f / Math.max(1, surfaceHeight));
        for (int i = 0; i < textures.length; i++) {
            // Look-ups take texture units 1 and up, leaving unit 0 for the input texture sampled
            // as uTexture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(samplerLocations[i], i + 1);
        }
        // Restores unit 0 so later bind calls do not replace the last look-up texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        if (textures.length > 0) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
        }
    }

    /**
     * Uploads a drawable (bitmap or shape) as a 2D texture at its intrinsic size, 256x1 when it
     * has none.
     */
    public static int loadDrawableTexture(int resId) {
        Drawable drawable = MediaUtils.appContext.getResources().getDrawable(resId, null);
        // Drawables without an intrinsic size, such as shapes with no set size, become a 256x1
        // strip, which is the width the curve helper samples along at y 0.5.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 256;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        int texture = MediaUtils.createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // texImage2D copies the pixels into GL, so the bitmap can be recycled right away.
        bitmap.recycle();
        return texture;
    }
}

package app.media.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.filter.core.ExternalTextureFilter;

/**
 * The GL side of GLVideoRenderer: owns the external (OES) texture a SurfaceTexture fills with video
 * frames, and draws it through the filter, turned by the rotation it is given. Must be used on
 * the GL thread.
 */
public class Overlay {

    public final ExternalTextureFilter filter;
    public int textureId;

    public Overlay(ExternalTextureFilter filter) {
        this.filter = filter;
    }

    /** Makes the texture and the filter's program. */
    public void init() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        filter.initialize();
        filter.setInputTexture(textureId);
    }

    /** Draws the frame last latched into the SurfaceTexture into the current viewport. */
    public void draw(SurfaceTexture surfaceTexture) {
        surfaceTexture.getTransformMatrix(filter.transformMatrix);
        filter.draw();
    }

    /** Turns the picture by degrees (a multiple of 90) on top of its current rotation. */
    public void rotate(int degrees) {
        filter.offsetRotation(degrees);
    }

    public void release() {
        filter.release();
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}

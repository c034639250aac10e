package app.media.render;

import app.filter.core.ExternalTextureFilter;

import android.graphics.SurfaceTexture;

/**
 * Draws the current image of a SurfaceTexture (a decoder's output) into the current viewport,
 * optionally turned by a multiple of 90 degrees.
 */
public class TextureProgram extends ExternalTextureFilter {

    public TextureProgram(int textureId) {
        inputTexture = textureId;
    }

    public void drawFrame(SurfaceTexture surfaceTexture) {
        surfaceTexture.getTransformMatrix(transformMatrix);
        drawFrame();
    }
}

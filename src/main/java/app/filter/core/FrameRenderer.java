package app.filter.core;

import android.opengl.GLES20;

/**
 * Draws a 2D texture (inputTexture) unchanged into the current viewport; optionally flipped
 * vertically with setInverted, and with blending set, over what is already there (alpha).
 */
public class FrameRenderer extends BaseFilter {

    public boolean blendEnabled;

    public void setBlendEnabled(boolean enabled) {
        this.blendEnabled = enabled;
    }

    @Override
    public void onDraw() {
        if (!blendEnabled) {
            super.onDraw();
            return;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.onDraw();
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}

package app.filter.core;

import app.filter.core.type.ScaleType;

/**
 * First stage of VideoGroupFilter: copies the group's input texture (a decoded video frame or an
 * image of inputWidth x inputHeight) into the group's first output texture, so the filters after
 * it always read a texture of the display size. With RATIO the input keeps its aspect ratio and
 * is letterboxed, with FIT it fills the output. While disabled the whole group counts as
 * released.
 */
public class ImageFilter extends BaseFilter {

    public int inputWidth;
    public int inputHeight;
    public boolean disabled;
    public ScaleType scaleType = ScaleType.FIT;

    /**
     * The input size changed: the placement is recomputed and a new frame requested.
     */
    public void updateEditor() {
        sizeDirty = true;
        updateMatrix();
        requestRedraw();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        updateMatrix();
    }

    /**
     * Places the input in the output by scaleType through the quad's corners.
     */
    public void updateMatrix() {
        float scaleX = 1f;
        float scaleY = 1f;
        if (scaleType == ScaleType.RATIO && inputWidth > 0 && inputHeight > 0
                && surfaceWidth > 0 && surfaceHeight > 0) {
            float input = inputWidth / (float) inputHeight;
            float surface = surfaceWidth / (float) surfaceHeight;
            if (input > surface) {
                scaleY = surface / input;
            } else {
                scaleX = input / surface;
            }
        }
        float[] vertices = VERTICES.clone();
        for (int i = 0; i < vertices.length; i += 2) {
            vertices[i] *= scaleX;
            vertices[i + 1] *= scaleY;
        }
        vertexBuffer.position(0);
        vertexBuffer.put(vertices).position(0);
    }

    @Override
    public boolean isEnabled() {
        return !disabled && super.isEnabled();
    }
}

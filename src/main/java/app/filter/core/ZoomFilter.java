package app.filter.core;

import app.media.bytes.MediaUtils;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;

/**
 * Pinch-zoom stage of VideoGroupFilter: draws its input (contentWidth x contentHeight) into its own
 * framebuffer texture, magnified by scale (1..2) around the centre and panned by translateX/translateY
 * content pixels. Only enabled while zoomed in.
 */
public class ZoomFilter extends BaseFilter {

    /**
     * Told when a two-finger gesture starts on the zoom stage.
     */
    public interface OnScaleAndMoveListener {
        void onZoomChanged();
    }

    public float scale = 1f;
    public float translateX;
    public float translateY;
    public float lastDistance;
    public PointF center = new PointF();
    public int contentWidth;
    public int contentHeight;
    public float minWidth;
    public float minHeight;
    public boolean disabled;
    public OnScaleAndMoveListener zoomListener;

    public int[] framebufferIds = new int[1];
    public int[] frameTextures = new int[1];
    public int fbWidth;
    public int fbHeight;
    /**
     * Where the zoomed output goes on the surface: the rect of the content it was given.
     */
    public Rect outputRect = new Rect();

    public boolean isZoomed() {
        return scale != 1f;
    }

    @Override
    public boolean isEnabled() {
        return !disabled && isZoomed() && super.isEnabled();
    }

    public float getPinchDistance(FilterMotionEvent event) {
        float dx = event.xArr[0] - event.xArr[1];
        float dy = event.yArr[0] - event.yArr[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The unzoomed content fills the view, so it is also the smallest size the zoomed content
     * may have.
     */
    public void updateContentSize() {
        minWidth = contentWidth;
        minHeight = contentHeight;
        if (scale <= 1f) {
            translateX = 0;
            translateY = 0;
        }
        updateMatrix();
    }

    /**
     * Samples the part of the content the current scale and pan show.
     */
    public void updateMatrix() {
        float shiftX = contentWidth > 0 ? translateX / (contentWidth * scale) : 0f;
        float shiftY = contentHeight > 0 ? translateY / (contentHeight * scale) : 0f;
        float[] coords = TEX_COORDS.clone();
        for (int i = 0; i < coords.length; i += 2) {
            coords[i] = 0.5f + (coords[i] - 0.5f) / scale - shiftX;
            // Texture t grows upwards while touch y grows downwards.
            coords[i + 1] = 0.5f + (coords[i + 1] - 0.5f) / scale + shiftY;
        }
        texCoordBuffer.position(0);
        texCoordBuffer.put(coords).position(0);
        requestRedraw();
    }

    /**
     * Maps a point given as a fraction of the zoomed output (y down) to a fraction of the content.
     */
    public void mapTouchPoint(PointF point) {
        float shiftX = contentWidth > 0 ? translateX / (contentWidth * scale) : 0f;
        float shiftY = contentHeight > 0 ? translateY / (contentHeight * scale) : 0f;
        point.x = 0.5f + (point.x - 0.5f) / scale - shiftX;
        point.y = 0.5f + (point.y - 0.5f) / scale - shiftY;
    }

    @Override
    public void drawFrame() {
        if (!isEnabled() || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        if (fbWidth != contentWidth || fbHeight != contentHeight) {
            try {
                MediaUtils.createFramebuffer(framebufferIds, frameTextures, contentWidth, contentHeight);
            } catch (Exception e) {
                reportError("ZoomFilter:drawFrame()", e);
                return;
            }
            fbWidth = contentWidth;
            fbHeight = contentHeight;
        }
        MediaUtils.bindFramebufferTexture(framebufferIds[0], frameTextures[0]);
        GLES20.glViewport(0, 0, contentWidth, contentHeight);
        super.drawFrame();
        MediaUtils.unbindFramebuffer();
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
    }

    @Override
    public void onRelease() {
        if (fbWidth != 0) {
            MediaUtils.deleteFramebufferTexture(framebufferIds[0], frameTextures[0], -1);
        }
        fbWidth = 0;
        fbHeight = 0;
    }
}

/*
 * Maps a video frame, with optional rotation and crop, onto an output view of viewWidth by
 * viewHeight and draws decorations on top. updateRects computes cropRect, the visible area in view
 * pixels, and drawRect, where the whole frame must land so that the crop fills cropRect.
 * beforeDrawFrame applies them as the GL viewport and scissor, and afterDrawFrame restores the
 * full viewport before the filter draws its decorations. Changes to rotation, cropArea,
 * normalizedCrop or scaleType take effect only when updateRects runs again.
 */
package app.render.edit;

import app.media.bytes.MediaUtils;
import media.encode.decor.DecorationDrawer;
import app.video.editor.core.render.FrameRenderer;
import app.util.Logger;
import app.media.codec.ScaleType;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

/**
 * Renderer with crop support.
 * Extends FrameRenderer to draw decorations on top of the video frame.
 * Automatically handles video rotation and crop region.
 */
public class CropRenderer extends FrameRenderer {
    public ScaleType scaleType = ScaleType.FIT_XY;

    public RectF cropArea = null;
    // crop area is given as fractions of the video size
    public boolean normalizedCrop;
    public Boolean flipState;
    /**
     * Null when no usable crop is set, which also turns the scissor test off in beforeDrawFrame.
     */
    public Rect cropRect;
    public Rect drawRect = new Rect();

    public int viewWidth;
    public int viewHeight;

    public int videoWidth;
    public int videoHeight;

    public DecorationDrawer filter;

    // We must configure original video's width/height to correctly calculate crop size.
    public CropRenderer(int width, int height, int videoW, int videoH, boolean cameraNV21) {
        super(width, height, cameraNV21);
        viewWidth = width;
        viewHeight = height;
        videoWidth = videoW;
        videoHeight = videoH;

        updateRects();

        if (surfaceTexture != null) {
            // The buffer keeps the unrotated video size; rotation is handled only in the rect
            // math.
            surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
        }
    }

    public final void updateRects() {
        // A quarter turn of 90 or 270 swaps width and height, so a 1920x1080 frame at 90 is laid
        // out as 1080x1920.
        boolean swap = rotation / 90 % 2 != 0; // for rotation of 90 or 270 degrees
        int videoW = swap ? videoHeight : videoWidth;
        int videoH = swap ? videoWidth : videoHeight;
        if (cropArea != null && cropArea.width() > 0 && cropArea.height() > 0) {
            // calculate crop rect under rotation
            RectF crop = cropArea;
            if (normalizedCrop) {
                // Example: 0.25,0,0.75,1 on a 1920x1080 frame becomes 480,0,1440,1080.
                crop = new RectF(crop.left*videoW, crop.top*videoH, crop.right*videoW, crop.bottom*videoH);
            }

            cropRect = MediaUtils.getScaledRect(viewWidth,
                    viewHeight, (int) crop.width(), (int) crop.height(), scaleType);
            Logger.debug("EditSurface", "video crop rect:" + cropRect.toString());

            // scale video to set drawRect
            float scaleX = cropRect.width() * 1.0f / crop.width();
            float scaleY = cropRect.height() * 1.0f / crop.height();
            drawRect.left = (int) (cropRect.left - crop.left * scaleX);
            drawRect.right = (int) (videoW * scaleX + drawRect.left);
            drawRect.top = (int) (cropRect.top - crop.top * scaleY);
            drawRect.bottom = (int) (videoH * scaleY + drawRect.top);
        } else {
            cropRect = null;
            drawRect = MediaUtils.getScaledRect(viewWidth, viewHeight,
                    videoW, videoH, scaleType);
        }

        Logger.debug("EditSurface", "video draw rect:" + drawRect.toString());
    }

    //-------------------------------------------------------------------------- interface ---------------------------------------------------------------//

    @Override
    public void beforeDrawFrame(long frameTimeUs) {
        // GL puts the viewport origin at the bottom left, so y is flipped: with viewHeight 720,
        // top 100 and height 400 the viewport starts at y 220.
        GLES20.glViewport(drawRect.left, viewHeight - drawRect.top - drawRect.height(),
        drawRect.width(), drawRect.height());

        if (cropRect != null) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            // Clips the enlarged frame to cropRect, with the same y flip, so the parts of drawRect
            // outside the crop are not drawn.
            GLES20.glScissor(cropRect.left, viewHeight - cropRect.top - cropRect.height(), cropRect.width(), cropRect.height());
        }
    }

    @Override
    public void afterDrawFrame(long frameTimeUs) {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        // Resets to the full view so decorations are neither clipped nor squeezed into the video
        // rectangle.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        if (filter != null) {
            filter.drawDecorations(frameTimeUs);
        }
    }

    @Override
    public void onSetup() {

    }

    @Override
    public void onRelease() {
        if (filter != null) {
            filter.release();
            // Cleared so a second release does not release the drawer again.
            filter =  null;
        }
    }

}

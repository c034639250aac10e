/*
 * Draws frames from a SurfaceTexture onto a GLSurfaceView, fitting the video into the view by
 * scale type, rotation and an optional visible sub-rectangle. onSurfaceCreated makes the external
 * texture and the Surface handed to the video view, and onSurfaceChanged records the view size.
 * updateViewport turns view size, video size, rotation and visibleRect into viewport and cropRect,
 * which onDrawFrame applies on every frame. Each new frame, and each rotation or crop change, goes
 * to the frame listener so it can request a redraw.
 */
package app.player.bridge;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import app.media.bytes.MediaUtils;
import app.media.codec.ScaleType;
import app.media.gl.Overlay;
import app.filter.core.ExternalTextureFilter;
import app.util.Logger;

import com.lanvolia.videoeditor.videocreator.module.player.exo.VMExoGLVideoView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLVideoRenderer implements GLSurfaceView.Renderer
        , SurfaceTexture.OnFrameAvailableListener {

    public SurfaceTexture surfaceTexture;
    public Overlay glContext;
    public FrameListener frameListener;
    /**
     * Sizes stay -1 until set, and updateViewport does nothing while any of them is not positive.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;
    public int videoHeight = -1;
    public int videoWidth = -1;
    /**
     * Area where the whole, possibly rotated, video is drawn, in top-left view coordinates. It can
     * extend past the view when a crop is applied.
     */
    public Rect viewport = new Rect();
    public int rotation = 0;
    public ScaleType scaleType = ScaleType.FIT_XY;
    /**
     * Non-null only while visibleRect is usable. Drawing is then clipped to this rectangle with a
     * scissor test.
     */
    public Rect cropRect;
    /**
     * Part of the video frame to show, in the same units as the video size. Null shows the whole
     * frame.
     */
    public RectF visibleRect;
    private Surface outputSurface;

    public GLVideoRenderer(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.debug("GLVideoRender", "onSurfaceCreated");
        // The old texture is kept until the new one is wired up and is released only at the end.
        SurfaceTexture previousTexture = this.surfaceTexture;
        this.glContext = new Overlay(new ExternalTextureFilter());
        this.glContext.init();
        this.surfaceTexture = new SurfaceTexture(glContext.textureId);
        this.surfaceTexture.setOnFrameAvailableListener(this);
        if (frameListener != null) {
            Surface surface = new Surface(surfaceTexture);
            // frameListener must be a FrameAvailableListener, because it is cast here and in
            // onFrameAvailable.
            FrameAvailableListener listener = (FrameAvailableListener) frameListener;
            VMExoGLVideoView.setSurface(listener.view, surface);
            // The Surface from an earlier onSurfaceCreated is released, so only the current one
            // stays alive.
            if (outputSurface != null) {
                outputSurface.release();
            }
            outputSurface = surface;
            listener.view.post(new PlaybackTickTask(listener));
        }
        if (previousTexture != null) {
            previousTexture.release();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.debug("GLVideoRender", "onSurfaceChanged " + width + " " + height);
        viewWidth = width;
        viewHeight = height;
        updateViewport();
        GLES20.glViewport(0, 0, width, height);
    }

    public final void updateViewport() {
        if (videoHeight <= 0 || videoWidth <= 0 || viewWidth <= 0
                || viewHeight <= 0) {
            return;
        }
        // A rotation of 90 or 270 gives an odd quotient, so width and height swap: a 1920x1080
        // video at 90 degrees is laid out as 1080x1920.
        boolean swap = (rotation / 90) % 2 != 0;
        int width = swap ? videoHeight : videoWidth;
        int height = swap ? videoWidth : videoHeight;
        if (visibleRect != null && visibleRect.width() > 0 && visibleRect.height() > 0) {
            cropRect = MediaUtils.getScaledRect(viewWidth, viewHeight
                    , (int) visibleRect.width(), (int) visibleRect.height(), scaleType);
            Logger.debug("GLVideoRender", "video crop rect:" + cropRect.toString());
            // Example: a 540x540 visibleRect at (200,100) that gets cropRect (0,420)-(1080,1500)
            // gives both scales as 2. For a 1080x1920 frame the viewport becomes left -400, right
            // -400+2160=1760, top 420-200=220 and bottom 220+3840=4060. The whole frame is
            // enlarged and shifted so the visible part lands on cropRect.
            float scaleX = cropRect.width() * 1f / visibleRect.width();
            float scaleY = cropRect.height() * 1f / visibleRect.height();
            //计算变换后的视图大小和偏移量
            viewport.left = (int) (cropRect.left - visibleRect.left * scaleX);
            viewport.right = (int) (viewport.left + width * scaleX);
            viewport.top = (int) (cropRect.top - visibleRect.top * scaleY);
            viewport.bottom = (int) (viewport.top + height * scaleY);
        } else {
            cropRect = null;
            // Without a crop the whole frame is fitted by scaleType and no scissor is used.
            viewport = MediaUtils.getScaledRect(viewWidth, viewHeight
                    , width, height
                    , scaleType);
        }
    }

    public void setRotation(int angle) {
        // Only right angles are accepted.
        if (angle != 0 && angle != 90 && angle != 180 && angle != 270) {
            throw new IllegalArgumentException(
                    "Unsupported angle: " + angle);
        }
        // Before onSurfaceCreated glContext is null and nothing changes, rotation included. The
        // overlay is turned by the difference, so going from 90 to 270 rotates it by 180.
        if (glContext != null && angle != this.rotation) {
            glContext.rotate(angle - this.rotation);
            this.rotation = angle;
            updateViewport();
            // Sending a frame-available event makes the view redraw with the new layout even when
            // no new video frame arrives.
            onFrameAvailable(surfaceTexture);
        }
    }

    public void setCropRect(RectF visibleRect) {
        // Returns early when both are null or equal, which avoids a needless layout and redraw.
        if ((visibleRect == null && this.visibleRect == null)
                || (visibleRect != null && visibleRect.equals(this.visibleRect))) {
            return;
        }
        this.visibleRect = visibleRect;
        updateViewport();
        onFrameAvailable(surfaceTexture);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest frame into the external texture, and it must run on the GL thread
        // that owns the texture.
        surfaceTexture.updateTexImage();
        // 计算视图矩形的偏移量
        GLES20.glViewport(viewport.left, viewHeight - viewport.top - viewport.height(), viewport.width(), viewport.height());
        if (cropRect != null) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            // The scissor rectangle is flipped the same way, so only pixels inside cropRect are
            // written.
            GLES20.glScissor(cropRect.left, viewHeight - cropRect.top - cropRect.height(),
                    cropRect.width(), cropRect.height());
        }
        try {
            glContext.draw(surfaceTexture);
        } catch (Exception e) {
            // a frame that fails to draw is skipped
        }
        // Scissor and the full-view viewport are reset after each frame, so later drawing in this
        // context is not clipped.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (frameListener != null) {
            ((FrameAvailableListener) frameListener).onFrameAvailable();
        }
    }

    public interface FrameListener {
        void onFrameAvailable();
    }
}

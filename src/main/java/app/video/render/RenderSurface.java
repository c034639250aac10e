package app.video.render;

import app.filter.core.ExternalTextureFilter;
import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;
import app.util.Logger;
import app.video.editor.core.render.FrameSignal;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An off-screen EGL pbuffer of width x height with a Surface a decoder can render into. Each
 * drawFrame waits for the next decoded frame, draws it into the viewport and reads the pixels
 * back into pixelBuffer (RGBA, top row first, ready for Bitmap.copyPixelsFromBuffer). Everything
 * runs on the thread that called init.
 */
public class RenderSurface {

    public static final long FRAME_TIMEOUT_MS = 2500;

    public final int width;
    public final int height;
    public FrameSize frameSize;
    public Surface surface;
    public SurfaceTexture surfaceTexture;
    public ByteBuffer pixelBuffer;
    public Rect viewport;

    public EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public ExternalTextureFilter renderer;
    public int textureId;

    public FrameSignal frameSignal;

    public RenderSurface(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Creates the EGL context and the decoder surface. With readBack the pixels of every drawn
     * frame are copied into pixelBuffer.
     */
    public void init(boolean readBack) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to find RGBA8888 config");
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        if (eglContext == null || eglSurface == null
                || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("unable to make EGL context current");
        }
        textureId = MediaUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        renderer = new ExternalTextureFilter();
        renderer.inputTexture = textureId;
        // Drawn upside down so that glReadPixels, which starts at the bottom row, yields the top
        // row first.
        renderer.setInverted(true);
        renderer.initialize();
        surfaceTexture = new SurfaceTexture(textureId);
        frameSignal = new FrameSignal(surfaceTexture, "RenderSurfaceFrames");
        surface = new Surface(surfaceTexture);
        frameSize = new FrameSize(width, height);
        viewport = new Rect(0, 0, width, height);
        if (readBack) {
            pixelBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    public void setViewport(Rect viewport) {
        this.viewport = viewport;
    }

    /**
     * Waits for the next decoded frame, draws it and reads it back. Throws when no frame came.
     */
    public void drawFrame() {
        frameSignal.await(FRAME_TIMEOUT_MS);
        surfaceTexture.getTransformMatrix(renderer.transformMatrix);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
        renderer.drawFrame();
        if (pixelBuffer != null) {
            pixelBuffer.rewind();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            pixelBuffer.rewind();
        }
    }

    /**
     * Drops the decoder surface so no further frames arrive; the EGL objects stay until release.
     */
    public void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public void release() {
        releaseSurface();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (frameSignal != null) {
            frameSignal.thread.quitSafely();
            frameSignal = null;
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            if (renderer != null) {
                renderer.release();
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            }
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        Logger.debug("RenderSurface", "released " + width + "x" + height);
    }
}

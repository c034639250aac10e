package app.video.editor.core.render;

import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;
import app.media.render.TextureProgram;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.os.HandlerThread;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Off-screen renderer of decoded frames: an EGL pbuffer of outputWidth x outputHeight made
 * current on the creating thread, and an input Surface (backed by surfaceTexture) a decoder
 * renders into. A frame is drawn with awaitFrame, beforeDrawFrame, program.drawFrame and afterDrawFrame;
 * pixelBuffer (size x 4 bytes) is there to read it back. Subclasses place the frame in
 * beforeDrawFrame and draw on top of it in afterDrawFrame.
 */
public class FrameRenderer {

    public static final long DEFAULT_FRAME_TIMEOUT_MS = 2500;
    public static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    public static final int EGL_OPENGL_ES2_BIT = 4;

    public int outputWidth;
    public int outputHeight;
    public FrameSize size;
    public ByteBuffer pixelBuffer;
    public int rotation;

    public EGL10 egl;
    public EGLDisplay eglDisplay;
    public EGLContext eglContext;
    public EGLSurface eglSurface;

    public int textureId;
    public TextureProgram program;
    public SurfaceTexture surfaceTexture;
    public Surface inputSurface;
    public FrameSignal frameSignal;
    /** The thread frameSignal's callbacks arrive on. */
    public HandlerThread handlerThread;

    /**
     * @param cameraNV21 true when the frames come from a decoder or camera producing YUV, which
     *                   the external texture converts; kept for the callers' configuration.
     */
    public FrameRenderer(int width, int height, boolean cameraNV21) {
        outputWidth = width;
        outputHeight = height;
        setupEgl();
        textureId = MediaUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        program = new TextureProgram(textureId);
        program.initialize();
        surfaceTexture = new SurfaceTexture(textureId);
        frameSignal = new FrameSignal(surfaceTexture, "FrameRenderer");
        handlerThread = frameSignal.thread;
        inputSurface = new Surface(surfaceTexture);
        size = new FrameSize(width, height);
        pixelBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        onSetup();
    }

    public final void setupEgl() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (!egl.eglInitialize(eglDisplay, null)) {
            throw new RuntimeException("unable to initialize EGL10");
        }
        int[] attribs = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!egl.eglChooseConfig(eglDisplay, attribs, configs, 1, numConfigs) || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to find RGBA8888 pbuffer config");
        }
        eglContext = egl.eglCreateContext(eglDisplay, configs[0], EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        eglSurface = egl.eglCreatePbufferSurface(eglDisplay, configs[0],
                new int[]{EGL10.EGL_WIDTH, outputWidth, EGL10.EGL_HEIGHT, outputHeight, EGL10.EGL_NONE});
        if (eglContext == null || eglSurface == null
                || !egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("unable to make the EGL context current");
        }
    }

    /**
     * Waits for the decoder's next frame (timeoutMs, or the default when negative) and latches it
     * into the texture.
     */
    public void awaitFrame(long timeoutMs) {
        frameSignal.await(timeoutMs < 0 ? DEFAULT_FRAME_TIMEOUT_MS : timeoutMs);
    }

    public void beforeDrawFrame(long frameTimeUs) {
    }

    public void afterDrawFrame(long frameTimeUs) {
    }

    public void onSetup() {
    }

    public void onRelease() {
    }

    /**
     * Frees what subclasses draw on top of the frames (decorations).
     */
}

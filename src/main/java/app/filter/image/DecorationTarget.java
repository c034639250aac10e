package app.filter.image;

import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;
import media.encode.clip.Clip;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * GL state of one decoration (sticker, text, picture, video watermark...) drawn by
 * DecorationDrawer: its texture, the quad vertices and the rotation transform, plus the flags that
 * tell the drawer which of them are set up. Subclasses render their source into the texture.
 */
public abstract class DecorationTarget<T> {

    public Clip<T> config;
    /**
     * Presentation time of the frame being drawn, in microseconds.
     */
    public long time;
    public int texture;
    public float[] vertices;
    public FloatBuffer vertexBuffer;
    public final float[] transform = new float[16];

    public final AtomicBoolean textureCreated = new AtomicBoolean(false);
    public final AtomicBoolean textureLoaded = new AtomicBoolean(false);
    public final AtomicBoolean verticesReady = new AtomicBoolean(false);
    public final AtomicBoolean transformReady = new AtomicBoolean(false);
    public final AtomicBoolean setupDone = new AtomicBoolean(false);

    /**
     * Draws the source into the given texture for a frame of the given size; false if nothing
     * could be drawn.
     */
    public abstract boolean renderFrame(int textureId, FrameSize bounds);

    /**
     * True when the source is missing or not ready, so nothing is loaded this frame.
     */
    public abstract boolean checkSource();

    /**
     * Persistent decorations change over time and are reloaded every frame; the others are
     * loaded once.
     */
    public boolean isPersistent() {
        return false;
    }

    public boolean isExpired() {
        return config == null || MediaUtils.isAfterRange(time, config.rangeUs);
    }

    public boolean isContentReady() {
        if (textureLoaded.get() && !isPersistent()) {
            return false;
        }
        return !checkSource();
    }

    public int getTextureId() {
        return texture;
    }

    /**
     * Binds the texture to unit 0 for the drawer's program.
     */
    public void prepareDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
    }

    /**
     * Size in pixels of the decoration in a frame of the given size: config width/height are
     * fractions of the frame with absolutePosition, pixels otherwise; a height of 0 follows the
     * aspect ratio.
     */
    public final int[] pixelSize(FrameSize bounds) {
        float width = config.absolutePosition ? config.width * bounds.width : config.width;
        float height;
        if (config.height > 0) {
            height = config.absolutePosition ? config.height * bounds.height : config.height;
        } else {
            height = width / config.aspectRatio;
        }
        return new int[]{Math.max(1, Math.round(width)), Math.max(1, Math.round(height))};
    }

    public void resetTexture() {
        if (texture > 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        texture = 0;
        textureCreated.set(false);
        textureLoaded.set(false);
    }

    public void release() {
        resetTexture();
        verticesReady.set(false);
        transformReady.set(false);
        setupDone.set(false);
    }
}

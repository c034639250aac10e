/*
 * Renders either a video frame from an external OES texture or an image uploaded to a 2D texture
 * into an offscreen framebuffer texture sized to the source. loadImage and setVideoSize choose the
 * source type and call updateSize, which rebuilds the framebuffer and reports its texture id and
 * size to sizeCallback. draw picks the renderer by sourceType and draws into that framebuffer.
 * Both setters act only after initialization and before release, and GL calls must run on the
 * thread that holds the GL context.
 */
package app.render.filters;

import app.media.bytes.MediaUtils;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.filter.core.BaseFilter;
import app.filter.core.ErrorCallback;
import app.filter.core.ExternalTextureFilter;
import app.filter.core.TextureFilter;
import app.filter.core.type.SourceType;

public class MediaTextureFilter extends BaseFilter {

    /**
     * External OES texture sampled by videoRenderer; getTextureId returns it for any type other
     * than IMAGE.
     */
    public int videoTextureId;
    public int imageTextureId;
    /**
     * Single-element arrays filled by MediaUtils.createFramebuffer and read at index 0 by draw and
     * onDestroy.
     */
    public int[] framebufferIds = new int[1];
    public int[] textureIds = new int[1];
    public int width;
    public int height;
    /**
     * Both renderers are initialized in onInit and each samples its own texture created there.
     */
    public ExternalTextureFilter videoRenderer = new ExternalTextureFilter();
    public TextureFilter imageRenderer = new TextureFilter();
    public SourceType sourceType;
    public TextureSizeListener sizeCallback;

    public MediaTextureFilter() {
        imageRenderer.setImageMode(true);
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onInit() {
        videoRenderer.initialize();
        imageRenderer.initialize();
        videoTextureId = MediaUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        imageTextureId = MediaUtils.createTexture(GLES20.GL_TEXTURE_2D);
        videoRenderer.inputTexture = videoTextureId;
        imageRenderer.inputTexture = imageTextureId;
    }

    @Override
    public void onTextureChanged(int textureId) {
        // ignore
    }

    public void loadImage(final Bitmap bitmap, final int width, final int height) {
        // A null or recycled bitmap, a zero size, or an uninitialized or released filter makes the
        // call a silent no-op that leaves sourceType unchanged.
        if (bitmap != null && !bitmap.isRecycled()
                && width != 0
                && height != 0
                && !released
                && initialized) {
            try {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextureId);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            } catch (Exception e) {
                // On failure the method returns before updateSize, so the size and sourceType stay
                // as they were.
                reportError("openImage()", e);
                return;
            }
            // The output size follows the arguments, not the bitmap's own dimensions. For example,
            // a 2000x1000 bitmap loaded with 1000 and 500 gives a 1000x500 framebuffer.
            updateSize(width, height);
            sourceType = SourceType.IMAGE;
        }
    }

    public void setVideoSize(final int width, final int height) {
        // Only records the size and the source type; no pixels are uploaded here. A zero width or
        // height is ignored.
        if (!(width == 0
                || height == 0)) {
            if (!released && initialized) {
                updateSize(width, height);
                sourceType = SourceType.VIDEO;
            }
        }
    }

    @Override
    public void setErrorCallback(ErrorCallback callback) {
        // The same callback goes to both renderers, so errors from either renderer reach it.
        imageRenderer.setErrorCallback(callback);
        videoRenderer.setErrorCallback(callback);
    }

    @Override
    public boolean isReady() {
        return !released && sourceType != null;
    }

    @Override
    public void draw() {
        // Same condition as isReady: nothing is drawn until a source type has been chosen.
        if (!(!released && sourceType != null)) {
            return;
        }
        // The viewport matches the framebuffer size, so the renderer fills the whole target
        // texture.
        GLES20.glViewport(0, 0, width, height);
        MediaUtils.bindFramebufferTexture(framebufferIds[0], textureIds[0]);
        BaseFilter renderer;
        switch (sourceType) {
            case VIDEO:
                renderer = videoRenderer;
                renderer.draw();
                break;
            case IMAGE:
                renderer = imageRenderer;
                renderer.draw();
                break;
            default:
                break;
        }
        // Unbinds the framebuffer so that later drawing does not go into this filter's texture.
        MediaUtils.unbindFramebuffer();
    }

    @Override
    public void onRecycle() {
        // ignore
    }

    @Override
    public void onDestroy() {
        videoRenderer.release();
        imageRenderer.release();
        // Deletes both input textures created in onInit, then the framebuffer and its texture.
        GLES20.glDeleteTextures(2, new int[]{videoTextureId, imageTextureId}, 0);
        MediaUtils.deleteFramebufferTexture(framebufferIds[0], textureIds[0], -1);
    }

    public int getTextureId(SourceType sourceType) {
        return sourceType == SourceType.IMAGE ? imageTextureId : videoTextureId;
    }

    public final void updateSize(int width, int height) {
        // An unchanged size recreates nothing and fires no callback. For example, a second
        // setVideoSize(1280, 720) does nothing.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            videoRenderer.setSize(width, height);
            imageRenderer.setSize(width, height);
            try {
                MediaUtils.createFramebuffer(framebufferIds, textureIds, width, height);
                // sizeCallback runs only after the framebuffer is created without an exception.
                if (sizeCallback != null) {
                    sizeCallback.onSizeChanged(textureIds[0], width, height);
                }
            } catch (Exception e) {
                reportError("onVideoChanged", e);
            }
        }
    }

    @Override
    public String getName() {
        return MediaTextureFilter.class.getName();
    }

    public interface TextureSizeListener {
        /**
         * Receives the framebuffer texture id together with its new width and height.
         */
        void onSizeChanged(int textureId, int width, int height);
    }
}

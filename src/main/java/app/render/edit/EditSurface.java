/*
 * Owns the GL objects for one source's frames, and must be built, rendered and released on a
 * thread whose GL context draws into the encoder surface. The decoder writes into surface.
 * renderAt waits on frameSignal only after timestamp is set to -1, draws the latest surfaceTexture
 * frame and composites the numbered steps, with firstTimeUs anchoring the background fade. Setters
 * may run between frames: setRotation, setCropRect and updateLayout recompute drawRect and
 * cropRect, while setFilter, setOverlay and setEffect swap GL helpers. readPixels reads back the
 * finished output, and release frees what was created here.
 */
package app.render.edit;

import app.filter.blur.mosaic.MosaicStyle;
import app.filter.core.BaseFilter;
import app.filter.core.FrameRenderer;
import app.filter.mosaic.MosaicConfig;
import app.media.bytes.MediaUtils;
import app.media.codec.ScaleType;
import app.media.filter.FilterType;
import app.media.render.TextureProgram;
import app.util.Logger;
import app.video.editor.core.compose.layer.mosaic.MosaicEffects;
import app.video.editor.core.compose.layer.overlay.AnimationConfig;
import app.video.editor.core.compose.layer.sticker.StickerSet;
import app.video.editor.core.render.FrameSignal;
import app.video.media.VideoShaderSource;
import media.encode.decor.DecorationDrawer;
import media.encode.timeline.DecorationTimeline;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Renders the decoded frames of a source into the encoder surface that is current on the calling
 * thread (outputWidth x outputHeight): the frame is placed by scaleType, turned by rotation and
 * cut to cropRect into a framebuffer, then drawn through the colour preset, the mosaic areas, the
 * decorations, the fading overlay frame and the transition fade. The decoder renders into surface.
 */
public class EditSurface {

    /**
     * Timeout in milliseconds handed to frameSignal.await when renderAt needs a new frame.
     */
    public static final long FRAME_TIMEOUT_MS = 2500;

    public final int outputWidth;
    public final int outputHeight;
    /**
     * Decoded size before rotation; updateLayout swaps the two for a 90 or 270 degree turn.
     */
    public final int videoWidth;
    public final int videoHeight;
    /**
     * Changing this field alone moves nothing; updateLayout must run afterwards. null and UNKNOWN
     * are treated as FIT_CENTER.
     */
    public ScaleType scaleType = ScaleType.FIT_CENTER;
    /**
     * Degrees, a multiple of 90; set only through setRotation so that program's offset stays in
     * step.
     */
    public int rotation;
    public RectF cropArea;
    /**
     * Both rects are in output pixels with the origin at the top left; renderAt turns them into
     * GL's bottom-left coordinates. cropRect is null without a crop.
     */
    public Rect drawRect = new Rect();
    public Rect cropRect;

    /**
     * External texture that the SurfaceTexture feeds and program samples.
     */
    public int oesTexture;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public TextureProgram program;
    /**
     * Signals decoded frames arriving on surfaceTexture; its thread is quit in release.
     */
    public FrameSignal frameSignal;
    /**
     * -1 when the next renderAt must wait for a newly decoded frame; otherwise the time of the
     * frame already latched.
     */
    public long timestamp = -1;
    /**
     * Output time of the first rendered frame, the zero point for the background fade.
     */
    public long firstTimeUs = -1;

    /**
     * Offscreen target of step 1; frameTexture then feeds the filter, the copier, the mosaic layer
     * and the darkening pass.
     */
    public int[] framebuffer = new int[1];
    public int[] frameTexture = new int[1];
    public BaseFilter filter;
    /**
     * Plain copy of frameTexture, used when there is no filter and borrowed by drawBlended for
     * other textures.
     */
    public FrameRenderer copier = new FrameRenderer();
    public MosaicLayer mosaicLayer;
    /**
     * One mask texture shared by all mosaic areas; each area re-uploads its bitmap into it before
     * drawing.
     */
    public int maskTexture;

    public DecorationTimeline overlay;
    public DecorationDrawer decorations;
    public StickerSet stickers;
    public MosaicEffects effects;
    public AnimationConfig background;
    /**
     * 0 while no background bitmap has been uploaded, and step 5 is skipped then.
     */
    public int backgroundTexture;

    public EditSurface(int outputWidth, int outputHeight, int videoWidth, int videoHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // Needs a current GL context on this thread, as do all later GL calls.
        oesTexture = MediaUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        program = new TextureProgram(oesTexture);
        program.initialize();
        surfaceTexture = new SurfaceTexture(oesTexture);
        frameSignal = new FrameSignal(surfaceTexture, "EditSurfaceFrames");
        surface = new Surface(surfaceTexture);
        MediaUtils.createFramebuffer(framebuffer, frameTexture, outputWidth, outputHeight);
        // Unbinding leaves the default framebuffer, the encoder surface, as the draw target.
        MediaUtils.unbindFramebuffer();
        copier.inputTexture = frameTexture[0];
        copier.initialize();
        // Computes the first layout with rotation 0 and no crop.
        updateLayout();
    }

    // region settings

    public void setOverlay(DecorationTimeline timeline) {
        overlay = timeline;
        // The old drawer is released before a new one is built; a null timeline just removes the
        // decorations.
        if (decorations != null) {
            decorations.release();
            decorations = null;
        }
        if (timeline != null) {
            decorations = new DecorationDrawer(timeline);
            decorations.initialize(outputWidth, outputHeight);
        }
    }

    public void setStickers(StickerSet stickers) {
        this.stickers = stickers;
    }

    public void setEffect(MosaicEffects effects) {
        this.effects = effects;
        // The layer and mask texture are created once, on the first non-null effects, and kept;
        // passing null later only stops step 3.
        if (effects != null && mosaicLayer == null) {
            mosaicLayer = new MosaicLayer();
            mosaicLayer.initialize();
            maskTexture = MediaUtils.createTexture(GLES20.GL_TEXTURE_2D);
        }
    }

    public void setBackground(AnimationConfig animation) {
        this.background = animation;
        // frame.bitmap is preferred, and content is used when it is a Bitmap. A missing or
        // recycled bitmap uploads nothing and leaves backgroundTexture as it was.
        Bitmap bitmap = animation == null || animation.frame == null ? null : animation.frame.bitmap;
        if (bitmap == null && animation != null && animation.frame != null
                && animation.frame.content instanceof Bitmap) {
            bitmap = (Bitmap) animation.frame.content;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            backgroundTexture = MediaUtils.createTexture(GLES20.GL_TEXTURE_2D);
            MediaUtils.uploadBitmap(backgroundTexture, bitmap, false);
        }
    }

    public void setRotation(int rotation) {
        if (rotation % 90 != 0) {
            throw new IllegalArgumentException("Unsupported angle: " + rotation);
        }
        // program is turned by the difference, so repeated calls do not add up; for example, going
        // from 90 to 270 offsets it by 180.
        program.offsetRotation(rotation - this.rotation);
        this.rotation = rotation;
        updateLayout();
    }

    /**
     * The crop area in fractions of the (rotated) video, or in its pixels when larger than 1.
     */
    public void setCropRect(RectF cropArea) {
        this.cropArea = cropArea;
        updateLayout();
    }

    public void setFilter(FilterType type) {
        if (filter != null) {
            filter.release();
            filter = null;
        }
        if (type != null && type != FilterType.NONE) {
            filter = MediaUtils.newFilter(type);
            if (filter != null) {
                filter.setSize(outputWidth, outputHeight);
            }
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Fits the rotated and cropped video into the output by scaleType; drawRect is where the
     * whole video goes, cropRect the part of the output the crop covers.
     */
    public final void updateLayout() {
        // Example: rotation 90 with a 1920x1080 video gives videoW 1080 and videoH 1920.
        boolean swap = rotation / 90 % 2 != 0;
        int videoW = swap ? videoHeight : videoWidth;
        int videoH = swap ? videoWidth : videoHeight;
        ScaleType type = scaleType == null || scaleType == ScaleType.UNKNOWN ? ScaleType.FIT_CENTER : scaleType;
        if (cropArea != null && cropArea.width() > 0 && cropArea.height() > 0) {
            RectF crop = cropArea;
            // Values up to 1 on both right and bottom are taken as fractions of the rotated video
            // and scaled to its pixels.
            if (crop.right <= 1f && crop.bottom <= 1f) {
                crop = new RectF(crop.left * videoW, crop.top * videoH, crop.right * videoW, crop.bottom * videoH);
            }
            // Example: output 1280x720, video 1920x1080, and crop fractions 0.25 to 0.75 across at
            // full height give crop (480,0,1440,1080), which is 960x1080. If cropRect comes back
            // as (320,0,960,720), scaleX and scaleY are both 0.667. drawRect.left is 320 -
            // 480*0.667 = 0, right is 0 + 1920*0.667 = 1280, top is 0 and bottom is 720. The full
            // video is drawn so that its crop lands exactly on cropRect.
            cropRect = MediaUtils.getScaledRect(outputWidth, outputHeight, (int) crop.width(), (int) crop.height(), type);
            float scaleX = cropRect.width() / crop.width();
            float scaleY = cropRect.height() / crop.height();
            drawRect.left = (int) (cropRect.left - crop.left * scaleX);
            drawRect.right = (int) (drawRect.left + videoW * scaleX);
            drawRect.top = (int) (cropRect.top - crop.top * scaleY);
            drawRect.bottom = (int) (drawRect.top + videoH * scaleY);
        } else {
            cropRect = null;
            // Without a crop, the whole rotated video is fitted by type.
            drawRect = MediaUtils.getScaledRect(outputWidth, outputHeight, videoW, videoH, type);
        }
        Logger.debug("EditSurface", "draw rect:" + drawRect + " crop rect:" + cropRect);
    }

    // endregion

    // region rendering

    /**
     * Draws the frame of the given output time. After setTimestamp(-1) it first waits for the
     * decoder's next frame; otherwise the last frame is drawn again.
     */
    public void renderAt(long timeUs) {
        // Only after setTimestamp(-1) does it wait, using FRAME_TIMEOUT_MS; the given time is then
        // kept until the next reset.
        if (timestamp == -1) {
            frameSignal.await(FRAME_TIMEOUT_MS);
            timestamp = timeUs;
        }
        // The first call fixes the zero point for the background fade.
        if (firstTimeUs < 0) {
            firstTimeUs = timeUs;
        }
        // 1. the placed, rotated and cropped frame into the framebuffer
        MediaUtils.bindFramebufferTexture(framebuffer[0], frameTexture[0]);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The viewport is the whole placed video, which can reach past the output when a crop
        // zooms in. GL's y axis runs upwards, so y is outputHeight - bottom, e.g. 720 - 720 = 0.
        GLES20.glViewport(drawRect.left, outputHeight - drawRect.bottom, drawRect.width(), drawRect.height());
        if (cropRect != null) {
            // The scissor keeps only the cropped part; the rest of the framebuffer stays black
            // from the clear.
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(cropRect.left, outputHeight - cropRect.bottom, cropRect.width(), cropRect.height());
        }
        program.drawFrame(surfaceTexture);
        // Disabled unconditionally so that no later step is clipped.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        // Back to the encoder surface for steps 2 to 6.
        MediaUtils.unbindFramebuffer();

        // 2. the frame, through the colour preset, onto the encoder surface
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // A filter, when set, replaces the plain copy; either way the output starts from
        // frameTexture.
        if (filter != null) {
            filter.setInputTexture(frameTexture[0]);
            filter.drawFrame();
        } else {
            copier.drawFrame();
        }

        // 3. mosaic areas
        if (effects != null && mosaicLayer != null) {
            // Each area reads frameTexture, the frame before any mosaic, so overlapping areas do
            // not compound. Through blending, the mask's alpha limits where the mosaic shows.
            List<MosaicConfig> active = effects.activeAt(timeUs);
            for (MosaicConfig config : active) {
                if (config.bitmap == null || config.bitmap.isRecycled()) {
                    continue;
                }
                MediaUtils.uploadBitmap(maskTexture, config.bitmap, false);
                mosaicLayer.style = config.style;
                mosaicLayer.maskTexture = maskTexture;
                mosaicLayer.setSize(outputWidth, outputHeight);
                mosaicLayer.setInputTexture(frameTexture[0]);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                mosaicLayer.drawFrame();
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }

        // 4. decorations
        if (decorations != null) {
            decorations.drawDecorations(timeUs);
            // Reset so that steps 5 and 6 cover the whole output, whatever viewport the drawer
            // left.
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
        }

        // 5. the previous source's last frame fading out
        if (background != null && backgroundTexture != 0) {
            // Measured from firstTimeUs: timeUs 1,500,000 with firstTimeUs 1,000,000 asks
            // alphaAt(500000).
            float alpha = background.alphaAt(timeUs - firstTimeUs);
            if (alpha > 0f) {
                drawBlended(backgroundTexture, alpha, false);
            }
        }

        // 6. the fade from black of a transition
        if (stickers != null) {
            float alpha = stickers.alphaAt(timeUs);
            if (alpha > 0f) {
                // In darken mode the texture's colour is ignored; only alpha darkens what is
                // already drawn.
                drawBlended(frameTexture[0], alpha, true);
            }
        }
    }

    /**
     * Blends a texture over the output with the given opacity, or with darken set, darkens the
     * output by it.
     */
    public final void drawBlended(int texture, float alpha, boolean darken) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendColor(0f, 0f, 0f, alpha);
        // Darken gives destination * (1 - alpha), so alpha 0.3 keeps 70% of each pixel. Otherwise
        // the texture is mixed in as source * alpha + destination * (1 - alpha).
        if (darken) {
            GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
        } else {
            GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
        }
        // The copier's own texture and orientation are put back afterwards, so step 2 of the next
        // frame copies frameTexture as before.
        int previous = copier.inputTexture;
        copier.inputTexture = texture;
        copier.setInverted(!darken);
        copier.drawFrame();
        copier.setInverted(false);
        copier.inputTexture = previous;
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * The pixels of the last output frame (RGBA, bottom row first unless flipVertical).
     */
    public ByteBuffer readPixels(boolean flipVertical) {
        // Four bytes per pixel; reads whatever framebuffer is bound at call time, which is the
        // output after renderAt.
        ByteBuffer buffer = ByteBuffer.allocateDirect(outputWidth * outputHeight * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        if (flipVertical) {
            int stride = outputWidth * 4;
            byte[] row = new byte[stride];
            byte[] other = new byte[stride];
            // Swaps row y with row height-1-y, e.g. rows 0 and 719 for a 720-row frame; an odd
            // height leaves the middle row in place.
            for (int y = 0; y < outputHeight / 2; y++) {
                int top = y * stride;
                int bottom = (outputHeight - 1 - y) * stride;
                buffer.position(top);
                buffer.get(row);
                buffer.position(bottom);
                buffer.get(other);
                buffer.position(top);
                buffer.put(other);
                buffer.position(bottom);
                buffer.put(row);
            }
            buffer.rewind();
        }
        return buffer;
    }

    // endregion

    public void release() {
        // Must run on the GL thread; afterwards the object cannot render again.
        if (filter != null) {
            filter.release();
            filter = null;
        }
        if (mosaicLayer != null) {
            mosaicLayer.release();
            // The mask texture was created together with the layer, so it is deleted with it.
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
            mosaicLayer = null;
        }
        if (decorations != null) {
            decorations.release();
            decorations = null;
        }
        if (backgroundTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{backgroundTexture}, 0);
            backgroundTexture = 0;
        }
        copier.release();
        program.release();
        MediaUtils.deleteFramebufferTexture(framebuffer[0], frameTexture[0], -1);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
        if (frameSignal != null) {
            // Stops the thread the frame signal runs on.
            frameSignal.thread.quitSafely();
            frameSignal = null;
        }
    }

    /**
     * Draws the frame in a mosaic style where the mask bitmap is painted (its alpha), and nothing
     * elsewhere.
     */
    public static class MosaicLayer extends BaseFilter {

        /**
         * Per pixel, the mask's alpha (sampled with y flipped) becomes the output alpha. The
         * colour comes from style 0, an average of 25 samples a quarter cell apart, or style 1,
         * the centre of the square cell. Style 2 takes the nearer of two offset cell centres,
         * which gives a hexagonal pattern.
         */
        public static final String FRAGMENT =
                "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform sampler2D uTexture;\n"
                + "uniform sampler2D uMask;\n"
                + "uniform vec2 uCellSize;\n"
                + "uniform int uStyle;\n"
                + "void main() {\n"
                + "    float mask = texture2D(uMask, vec2(vTextureCoord.x, 1.0 - vTextureCoord.y)).a;\n"
                + "    vec4 color;\n"
                + "    if (uStyle == 0) {\n"
                + "        color = vec4(0.0);\n"
                + "        for (int x = -2; x <= 2; x++) {\n"
                + "            for (int y = -2; y <= 2; y++) {\n"
                + "                color += texture2D(uTexture, vTextureCoord + vec2(float(x), float(y)) * uCellSize * 0.25);\n"
                + "            }\n"
                + "        }\n"
                + "        color /= 25.0;\n"
                + "    } else if (uStyle == 1) {\n"
                + "        color = texture2D(uTexture, (floor(vTextureCoord / uCellSize) + 0.5) * uCellSize);\n"
                + "    } else {\n"
                + "        vec2 grid = uCellSize * vec2(1.5, 1.732);\n"
                + "        vec2 a = (floor(vTextureCoord / grid) + 0.5) * grid;\n"
                + "        vec2 b = (floor((vTextureCoord - grid * 0.5) / grid) + 1.0) * grid;\n"
                + "        color = texture2D(uTexture, distance(vTextureCoord, a) < distance(vTextureCoord, b) ? a : b);\n"
                + "    }\n"
                + "    gl_FragColor = vec4(color.rgb, mask);\n"
                + "}\n";

        /**
         * RECT maps to uStyle 1, HEXAGON to 2, and everything else, BLUR included, to 0.
         */
        public MosaicStyle style = MosaicStyle.BLUR;
        public int maskTexture;
        public int maskLocation = -1;
        public int cellSizeLocation = -1;
        public int styleLocation = -1;

        @Override
        public void onInit() {
            initProgram(VideoShaderSource.base_vert, FRAGMENT);
            maskLocation = GLES20.glGetUniformLocation(programId, "uMask");
            cellSizeLocation = GLES20.glGetUniformLocation(programId, "uCellSize");
            styleLocation = GLES20.glGetUniformLocation(programId, "uStyle");
        }

        @Override
        public void applyUniforms() {
            super.applyUniforms();
            // The mask goes to texture unit 1, and unit 0 is made active again for the frame
            // texture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskLocation, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Cells are 24 output pixels: on a 1280x720 surface, uCellSize is 24/1280 = 0.01875 by
            // 24/720 = 0.0333 in texture coordinates. Math.max avoids a division by zero before
            // setSize.
            float cell = 24f;
            GLES20.glUniform2f(cellSizeLocation, cell / Math.max(1, surfaceWidth), cell / Math.max(1, surfaceHeight));
            GLES20.glUniform1i(styleLocation, style == MosaicStyle.RECT ? 1 : style == MosaicStyle.HEXAGON ? 2 : 0);
        }
    }
}

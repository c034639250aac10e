/*
 * Renders a fixed image as a video stream: setup loads the image into a GL texture and prepares a
 * SurfacePipeline with a VideoEncoder on its input surface, seekToStart posts the first message,
 * and each onMessage draws one frame, encodes it and posts the next until the range end. Encoder
 * callbacks reach a PipelineListener on a dedicated HandlerThread. Frame times start at offsetUs,
 * which can only be changed before start. releaseCodecs frees GL objects, codecs and the thread,
 * and recycles the image only when it was loaded here.
 */
package app.render.edit;

import app.filter.core.FrameRenderer;
import app.media.bytes.MediaUtils;
import app.media.codec.ScaleType;
import app.util.Logger;
import app.video.editor.core.compose.layer.SurfacePipeline;
import app.video.editor.core.render.VideoEncoder;
import media.encode.decor.DecorationDrawer;
import media.encode.timeline.DecorationTimeline;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Turns a still image (config.tag: a Bitmap or an image file path) into video of the configured
 * range: one frame per 1/frameRate, the image placed by scaleType and rotation with the
 * decorations drawn on top, encoded by a SurfacePipeline. When bitmapRequested is set, the last
 * frame is kept in bitmap (the next source fades out of it).
 */
public class VideoProcessor extends BaseVideoProcessor {

    private static final String TAG = "VideoProcessor";

    public final String inputPath;
    public final ProcessFormat config;
    public final DecorationTimeline effects;

    public Bitmap image;
    public boolean ownsImage;
    public SurfacePipeline pipeline;
    public VideoEncoder encoder;
    public FrameRenderer renderer;
    public int imageTexture;
    public Rect drawRect;
    public DecorationDrawer decorations;
    private HandlerThread encoderThread;

    /**
     * Added to every frame time; the first frame is stamped offsetUs.
     */
    public long offsetUs;
    public long frameDurationUs;
    /**
     * Source time of the next frame, starting at max(startUs, 0) and stepped by frameDurationUs.
     */
    public long currentUs;
    /**
     * bitmap stays null unless bitmapRequested is true when the last frame is drawn.
     */
    public volatile boolean bitmapRequested;
    public volatile Bitmap bitmap;

    public VideoProcessor(String path, ProcessFormat config, DecorationTimeline effects) {
        this.inputPath = path;
        this.config = config;
        this.effects = effects;
    }

    public synchronized void setTimeOffset(long offsetUs) {
        // Once started the offset is fixed, since frames may already carry the old one.
        if (started) {
            return;
        }
        this.offsetUs = offsetUs;
    }

    @Override
    public boolean validate() {
        if (config == null) {
            return false;
        }
        // A non-null tag wins over inputPath; a tag that is neither a Bitmap nor a String fails
        // validation.
        Object source = config.tag != null ? config.tag : inputPath;
        if (source instanceof Bitmap) {
            return !((Bitmap) source).isRecycled();
        }
        return source instanceof String && !TextUtils.isEmpty((String) source) && new File((String) source).exists();
    }

    @Override
    public boolean setup() {
        Object source = config.tag != null ? config.tag : inputPath;
        if (source instanceof Bitmap) {
            image = (Bitmap) source;
            ownsImage = false;
        } else {
            // The size hint is the byte count of one four-byte-per-pixel frame at output size,
            // e.g. 1280x720 gives 3686400.
            image = MediaUtils.loadBitmapSampled((String) source, config.width * config.height * 4);
            ownsImage = true;
        }
        if (image == null) {
            Logger.error(TAG, "cannot load " + source);
            return false;
        }
        int frameRate = config.frameRate > 0 ? config.frameRate : 25;
        // Integer division: 25 fps gives 40000 µs and 30 fps gives 33333, so 30 frames then span
        // 999990 µs.
        frameDurationUs = 1000000L / frameRate;
        pipeline = new SurfacePipeline(config.width, config.height,
                config.fixedBitrate > 0 ? config.fixedBitrate : config.bitrate, frameRate, config.profile, config.level);
        HandlerThread thread = new HandlerThread("VideoProcessorEnc");
        thread.start();
        pipeline.setListener(new PipelineListener(this), new Handler(thread.getLooper()));
        // The thread is quit here because encoderThread isn't set yet, so releaseCodecs wouldn't
        // stop it.
        if (!pipeline.prepare()) {
            pipeline = null;
            thread.quitSafely();
            return false;
        }
        encoderThread = thread;
        try {
            encoder = new VideoEncoder(pipeline.inputSurface);
            encoder.start();
            imageTexture = MediaUtils.createTexture(GLES20.GL_TEXTURE_2D);
            MediaUtils.uploadBitmap(imageTexture, image, false);
            renderer = new FrameRenderer();
            renderer.inputTexture = imageTexture;
            // Bitmaps are stored top row first, the reverse of GL's texture origin.
            renderer.setInverted(true);
            renderer.offsetRotation(config.rotation);
            renderer.initialize();
            // Odd quarter turns such as 90 or 270 swap the image's sides before scaling, so a
            // 1920x1080 image rotated 90 is fitted as 1080x1920.
            boolean swap = config.rotation / 90 % 2 != 0;
            int width = swap ? image.getHeight() : image.getWidth();
            int height = swap ? image.getWidth() : image.getHeight();
            ScaleType type = config.scaleType == null || config.scaleType == ScaleType.UNKNOWN
                    ? ScaleType.FIT_CENTER : config.scaleType;
            drawRect = MediaUtils.getScaledRect(pipeline.width, pipeline.height, width, height, type);
            if (effects != null) {
                decorations = new DecorationDrawer(effects);
                decorations.initialize(pipeline.width, pipeline.height);
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "setup " + e);
            // Releasing here covers a partly built setup; each release step checks for null first.
            releaseCodecs();
            return false;
        }
    }

    @Override
    public boolean seekToStart() {
        if (pipeline == null) {
            return false;
        }
        pipeline.setStartTimeUs(0);
        // A negative startUs is clamped to 0, matching the subtraction in onMessage so the first
        // frame is stamped offsetUs.
        currentUs = Math.max(config.startUs, 0);
        postMessage(0, 0, null);
        return true;
    }

    /**
     * Draws and encodes the frame at currentUs and asks for the next one; after the last frame
     * the stream is ended.
     */
    @Override
    public void onMessage(Message msg) {
        if (pipeline == null || encoder == null) {
            return;
        }
        // Without an end after startUs, exactly one frame is rendered.
        long endUs = config.endUs > config.startUs ? config.endUs : config.startUs + frameDurationUs;
        try {
            // With startUs 0, endUs 100000 and 40000 µs frames, frames go out at 0, 40000 and
            // 80000; the third is last because 120000 ≥ 100000.
            long timeUs = offsetUs + currentUs - Math.max(config.startUs, 0);
            GLES20.glViewport(0, 0, pipeline.width, pipeline.height);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Rect y runs downward but the GL viewport origin is bottom left: for height 720 and
            // bottom 600 the viewport starts at y 120.
            GLES20.glViewport(drawRect.left, pipeline.height - drawRect.bottom, drawRect.width(), drawRect.height());
            renderer.drawFrame();
            GLES20.glViewport(0, 0, pipeline.width, pipeline.height);
            if (decorations != null) {
                decorations.drawDecorations(timeUs);
            }
            // The last frame is the one whose successor would reach endUs.
            boolean last = currentUs + frameDurationUs >= endUs;
            if (last && bitmapRequested) {
                // Read after the decorations and before encoding, so the kept bitmap shows the
                // complete last frame.
                bitmap = readFrame();
            }
            // Microseconds scaled by 1000 to nanoseconds.
            encoder.encodeFrame(timeUs * 1000);
            encoder.drain();
            pipeline.flushFrame();
            currentUs += frameDurationUs;
            if (last) {
                pipeline.signalEndOfStream();
            } else if (!stopped) {
                // When stopped, no further frame is posted and end of stream is not signalled.
                postMessage(0, 0, null);
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    public final Bitmap readFrame() {
        int width = pipeline.width;
        int height = pipeline.height;
        // Four bytes per pixel for RGBA; the result reflects whatever was last drawn to the
        // current surface.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        // GL rows start at the bottom.
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.setScale(1f, -1f);
        Bitmap upright = Bitmap.createBitmap(frame, 0, 0, width, height, flip, true);
        // The unflipped copy is only an intermediate and is recycled at once.
        frame.recycle();
        return upright;
    }

    @Override
    public void releaseCodecs() {
        if (decorations != null) {
            decorations.release();
            decorations = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (imageTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
            imageTexture = 0;
        }
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (pipeline != null) {
            pipeline.releaseCodec();
            pipeline = null;
        }
        if (encoderThread != null) {
            encoderThread.quitSafely();
            encoderThread = null;
        }
        // A Bitmap passed in config.tag belongs to the caller and is only dropped, not recycled.
        if (ownsImage && image != null) {
            image.recycle();
        }
        image = null;
    }
}

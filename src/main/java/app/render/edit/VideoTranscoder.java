/*
 * Transcodes one input video into an encoder pipeline, or keeps a range reader for a passthrough
 * when the source already matches the request. setup reads the source format, asks needsProcessing
 * whether size, codec, profile, level, rotation, crop, overlays, speed or bitrate differ, and then
 * either keeps the AudioFileReader or builds a SurfacePipeline, a VideoEncoder, an EditSurface
 * renderer and a decoder that outputs to the renderer's surface. Frame messages reach onMessage on
 * the processor thread, and processFrame applies speed mapping, frame dropping, timestamp rebasing
 * through offsetUs and filler frames before it renders and encodes. setTimeOffset must be called
 * before processSync, since it is ignored once started.
 */
package app.render.edit;

import app.media.bytes.MediaUtils;
import app.video.editor.core.compose.layer.SurfacePipeline;
import media.encode.timeline.DecorationTimeline;
import media.encode.clip.Clip;
import app.engine.render.decoration.source.VideoFrameSource;
import app.filter.mosaic.MosaicConfig;
import app.video.editor.core.compose.layer.mosaic.MosaicEffects;
import app.video.editor.core.compose.layer.overlay.AnimationConfig;
import app.video.editor.core.compose.layer.overlay.frame.OverlayFrame;
import app.video.editor.core.compose.layer.sticker.StickerSet;
import app.video.editor.core.compose.layer.sticker.Transition;
import app.media.decoder.MediaDecoder;
import app.codec.decoder.VideoDecoder;
import app.media.filter.FilterType;
import log.dispatch.LogHub;
import app.media.parser.MediaFileParser;
import app.engine.codec.csd.CodecProfile;
import app.video.editor.core.process.AudioFileReader;
import app.speed.SpeedHelper;
import app.video.editor.core.render.VideoEncoder;
import app.media.muxer.AudioSource;
import app.media.codec.FrameSize;
import app.util.Logger;
import app.media.codec.MediaBuffer;
import app.media.codec.MediaCodecHelper;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class VideoTranscoder extends BaseVideoProcessor {

    private static final String TAG = "vpsr";

    public AudioFileReader decoder;
    public String inputPath;
    /**
     * Its startUs and endUs are rewritten by validate and setup to the range actually used.
     */
    public ProcessFormat config;

    // -------------------------------------------------------------------------- edit

    public EditSurface renderer;
    public DecorationTimeline watermark;
    public StickerSet stickers;
    public MosaicEffects effects;
    public AnimationConfig animation;

    // -------------------------------------------------------------------------- mediacodec transcode related

    public int srcBitrate;
    public int srcProfile;
    public int srcLevel;
    public CodecProfile sps ;

    /**
     * Filler frame spacing for the watermark source; -1 turns filling off in processFrame.
     */
    public long frameDurationUs = -1; // video ads frame time
    public int width;
    public int height;
    public String mimeType;

    // src format
    public MediaFormat outputFormat;

    public SurfacePipeline pipeline; // media codec surface pipeline
    /**
     * Owned here so that releaseCodecs can quit it after the pipeline is released.
     */
    private HandlerThread encoderThread;

    public SpeedHelper speedController;
    public SpeedState frameCounter;
    /**
     * Start of this clip on the output timeline; adjustPts moves it forward and returns it as each
     * frame's output time.
     */
    public long offsetUs = 0;
    /**
     * -1 marks that no input frame has been seen yet, so the first frame does not shift offsetUs.
     */
    public long lastInputUs = -1;
    public long lastOutputUs = -1;

    public MediaDecoder.DecoderCallback frameCallback = new DecoderCallbackAdapter(this);
    public AudioSource.AudioSourceListener pipelineListener = new PipelineListener(this);
    public AudioFileReader.AudioFileReaderListener decodeCallback = new ReaderListener(this);

    public VideoEncoder encoder;
    public VideoDecoder audioTranscoder;

    /**
     * Holds the pixels of the last rendered frame, read when the end-of-stream buffer arrives.
     */
    public ByteBuffer pendingBuffer;

    @Override
    public boolean isDone() {
        return false;
    }


    @Override
    public boolean seekToStart() {
        // The pipeline path restarts the decoder from output time 0, the passthrough path rewinds
        // the reader, and with neither built the start fails.
        if (pipeline != null && audioTranscoder != null) { // transcoding
            pipeline.setStartTimeUs(0);
            audioTranscoder.start();
        } else if (decoder != null) {
            decoder.rewind();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean validate() {
        // Needs an existing input file and a config; stop() releases any previous run first, which
        // quits the looper, so processSync then starts a new thread.
        if (!TextUtils.isEmpty(inputPath) && new File(inputPath).exists()) {
            if (config == null) {
                return false;
            }
            stop();
            config.startUs = Math.max(config.startUs, 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean setup() {
        long endTimeUs = config.endUs;

        decoder = new AudioFileReader(inputPath, false);
        outputFormat = decoder.getMediaFormat();

        if (outputFormat == null) {
            decoder.release();
            decoder = null;
            return false;
        }

        // Both need to exist before needsProcessing, which queries speedController.
        speedController = new SpeedHelper(config.speeds);
        frameCounter = new SpeedState(config.frameRate);

        width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
        height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        mimeType = outputFormat.getString(MediaFormat.KEY_MIME);

        // When no SPS is found the source profile and level stay -1, which needsProcessing treats
        // as a mismatch.
        sps = MediaUtils.parseCsd0(outputFormat);
        if (sps != null) {
            srcProfile = MediaUtils.mapH264Profile(sps.profileIdc);
            srcLevel = MediaUtils.mapProfileToFlag(sps.levelIdc);
        } else {
            srcProfile = -1;
            srcLevel = -1;
        }

        Logger.debug(TAG, "mSrcProfile:" + srcProfile + " mSrcLevel:" + srcLevel);
        Logger.debug(TAG, "mSrcSPS:" + sps);
        MediaFileParser fileParser = new MediaFileParser();
        try {
            fileParser.parse(inputPath);
            srcBitrate = fileParser.getInfo().track.bitrate;
        } catch (Exception e) {
            return false;
        }

        long duration = MediaUtils.getLongOrDefault(outputFormat, MediaFormat.KEY_DURATION, 0);
        config.startUs = Math.max(config.startUs, 0);
        // Example: a 10 s file with endUs -1 gets endUs 10000000, and endUs 12000000 is clamped to
        // 10000000.
        config.endUs = config.endUs < 0 ? duration : Math.min(duration, config.endUs);

        boolean processing = needsProcessing();
        Logger.debug(TAG, "This video need" + (processing ? " " : " not ") + "process");

        // Passthrough path: the reader is limited to the range, and a start it reports within
        // 500000 us (0.5 s) of the request is accepted as the new start.
        if (!needsProcessing()) {
            decoder.listener = decodeCallback;
            endTimeUs = decoder.setRange(config.startUs, config.endUs, 2);
            if (Math.abs(endTimeUs - config.startUs) <= 500000) {
                // key frame seek landed close enough to the requested start
                config.startUs = endTimeUs;

                return true;
            } else {
                Logger.debug(TAG, "need precise seek");
                endTimeUs = decoder.setRange(config.startUs, config.endUs, 1);
                // A precise seek that cannot land past the start forces full processing.
                if (endTimeUs <= config.startUs) {
                    processing = true;
                }
                // Clamps the end handed to the decoder seek into the range: with start 1000000 and
                // end 5000000, a result of 6000000 or of 800000 both become 5000000.
                endTimeUs = endTimeUs <= config.startUs ? config.endUs :
                        (endTimeUs >= config.endUs ? config.endUs : endTimeUs);
            }
        }

        if (processing) {
            // Dropped so the reader no longer gets callbacks, since frames now flow through the
            // decoder and pipeline.
            decoder.listener = null;
            decoder.release();
            decoder = null;
        }

        if (watermark != null) {
            watermark.frameSource = watermark.createFrameSource();
            VideoFrameSource source = watermark.frameSource;
            if (source != null) {
                int frameTimeUs = -1;
                MediaFormat videoFormat = MediaCodecHelper.getTrackFormats(source.path)[1];
                if (videoFormat != null) {
                    int frameRate = MediaUtils.getIntOrDefault(videoFormat, MediaFormat.KEY_FRAME_RATE, -1);
                    if (frameRate > 0) {
                        // Example: 25 fps gives 40000 us; 60 fps gives 16666, which the clamp
                        // below raises to 30000.
                        frameTimeUs = 1000000 / frameRate;
                    }
                }
                frameDurationUs = frameTimeUs;
            } else {
                frameDurationUs = -1;
            }
            if (frameDurationUs > 0) {
                frameDurationUs = Math.max(frameDurationUs, 30000);
            }
            Logger.debug(TAG, "video ads frame time us = " + frameDurationUs);
        }

        // A fixed bitrate wins; otherwise the output never drops below the source, so 4 Mbps
        // requested on a 6 Mbps source encodes at 6 Mbps.
        int outputBitRate = config.fixedBitrate > 0 ? config.fixedBitrate : Math.max(config.bitrate, srcBitrate);
        pipeline = new SurfacePipeline(config.width, config.height, outputBitRate, config.frameRate, config.profile, config.level);
        HandlerThread thread = new HandlerThread("VideoProcessorEnc");
        thread.start();
        encoderThread = thread;
        // Pipeline listener callbacks run on this separate thread, not on the processor thread
        // that renders frames.
        pipeline.setListener(pipelineListener, new Handler(thread.getLooper()));

        try {
            if (pipeline.prepare()) {
                encoder = new VideoEncoder(pipeline.inputSurface);
                encoder.start();

                audioTranscoder = new VideoDecoder();
                audioTranscoder.setDataSource(inputPath);

                int orientation = MediaUtils.getIntOrDefault(outputFormat, MediaFormat.KEY_ROTATION, 0);
                // For 90 or 270 the renderer gets swapped source dimensions, so 1920x1080 becomes
                // 1080x1920.
                boolean hasRotation = (orientation == 90 || orientation == 270);
                FrameSize res = pipeline.getFrameSize();
                renderer = new EditSurface(res.width, res.height,
                        hasRotation ? height : width, hasRotation ? width : height);

                renderer.setOverlay(watermark);
                renderer.setStickers(stickers);
                renderer.setEffect(effects);
                renderer.setBackground(animation);

                // scaleType goes in before updateLayout; rotation and crop are set after it
                // through their own setters.
                renderer.scaleType = config.scaleType;
                renderer.updateLayout();

                renderer.setRotation(config.rotation);
                renderer.setCropRect(config.cropRect);

                renderer.setFilter(config.transform);


                // The decoder's output surface is the renderer's input, so decoded frames reach
                // the renderer rather than byte buffers.
                audioTranscoder.surface = renderer.surface;
                audioTranscoder.setCallback(frameCallback);

                if (audioTranscoder.prepareCodec()) {
                    // Uses the end time worked out on the passthrough path when that ran,
                    // otherwise config.endUs.
                    audioTranscoder.seek(config.startUs, endTimeUs);
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure in the pipeline path tears down what was built so far, including the encoder
        // thread.
        if (audioTranscoder != null) {
            audioTranscoder.release();
            audioTranscoder = null;
        }

        if (pipeline != null) {
            pipeline.releaseCodec();
            pipeline = null;
        }
        thread.quitSafely();
        encoderThread = null;

        // Falls back to passthrough when the reader is still open, using the key-frame seek result
        // as the start.
        if (decoder == null) {
            return false;
        }

        endTimeUs = decoder.setRange(config.startUs, config.endUs, 2);
        config.startUs = endTimeUs;
        return true;
    }

    public final boolean needsProcessing() {
        // The clip's window on the output timeline: offset 2 s with range 1 s to 4 s gives 2000000
        // to 5000000, matched against clip and sticker ranges.
        Pair<Long, Long> timeMapping = new Pair<>(offsetUs, offsetUs + config.endUs - config.startUs);
        boolean needRebuildFramerate = speedController.isFastForward(config.startUs, config.endUs);
        // A null SPS counts as not equal, so a source without one is always processed.
        boolean spsEquals = sps != null && sps.equals(config.sps);
        // A fixed bitrate forces processing only when it differs by more than 500000: source
        // 3000000 with fixed 3400000 does not.
        boolean needResetBitrate = config.fixedBitrate > 0 && Math.abs(srcBitrate - config.fixedBitrate) > (500 * 1000);
        Logger.debug(TAG,
                "needToProcess:" +
                        "<" + width + ", " + config.width + ">, " +
                        "<" + height + " " + config.height + ">, <" + mimeType + ">, <" + srcProfile + " " + config.profile + ">, " +
                        "<" + srcLevel + " " + config.level + ">, <rotation:" + config.rotation + ">, <need rebuild fr:" + needRebuildFramerate + ">" +
                        "<sps equals:" + spsEquals + ">" +
                        "<need reset bitrate:" + needResetBitrate + ", " + srcBitrate + ", " + config.fixedBitrate +
                        ">");

        boolean videoSizeChanged = width != config.width || height != config.height;
        // Any source that is not AVC needs a re-encode.
        boolean mimeChanged = !TextUtils.equals(mimeType, MediaFormat.MIMETYPE_VIDEO_AVC);
        boolean profileChanged = srcProfile == -1 || srcProfile != config.profile;
        // levels only need to fall into the same level group
        boolean levelChanged = !(MediaUtils.isLevel1x(srcLevel) && MediaUtils.isLevel1x(config.level)
                || MediaUtils.isLevel2x(srcLevel) && MediaUtils.isLevel2x(config.level)
                || MediaUtils.isLevel3x(srcLevel) && MediaUtils.isLevel3x(config.level)
                || MediaUtils.isLevel4x(srcLevel) && MediaUtils.isLevel4x(config.level)
                || MediaUtils.isLevel5x(srcLevel) && MediaUtils.isLevel5x(config.level));

        boolean rotationChanged = config.rotation != 0;
        // Rotation or a non-empty crop always needs re-rendering, whatever the other settings are.
        boolean cropChanged = config.cropRect != null && config.cropRect.width() > 0 && config.cropRect.height() > 0;

        boolean clipOverlapChanged = false;
        // Only clips and stickers that overlap this clip's output window force processing.
        if (watermark != null && watermark.clips != null) {
            for (Clip item : watermark.clips) {
                if (MediaUtils.rangesOverlap(timeMapping, item.rangeUs)) {
                    clipOverlapChanged = true;
                    break;
                }
            }
        }

        boolean stickerTimeChanged = false;
        if (stickers != null && stickers.items != null) {
            for (Transition item : stickers.items) {
                if (MediaUtils.rangesOverlap(timeMapping, item.range)) {
                    stickerTimeChanged = true;
                    break;
                }
            }
        }

        boolean transitionChanged = clipOverlapChanged || stickerTimeChanged;
        boolean effectsChanged = effects != null;
        boolean transformChanged = (config.transform != null && (config.transform != FilterType.NONE));

        // Any single change is enough, including an enabled animation frame or a missing or
        // different SPS.
        return videoSizeChanged ||
                mimeChanged ||
                profileChanged ||
                levelChanged ||
                rotationChanged ||
                cropChanged ||
                transitionChanged ||
                effectsChanged ||
                transformChanged ||
                needRebuildFramerate ||
                (animation != null && animation.frame.enabled) ||
                !spsEquals ||
                needResetBitrate;
    }

    @Override
    public void releaseCodecs() {
        if (audioTranscoder != null) {
            audioTranscoder.release();
        }

        if (pipeline != null) {
            pipeline.releaseCodec();
        }

        if (encoderThread != null) {
            // Quit after the pipeline release so that listener callbacks still have a thread
            // during release.
            encoderThread.quitSafely();
            encoderThread = null;
        }

        if (decoder != null) {
            decoder.release();
        }

        if (encoder != null) {
            encoder.release();
            encoder =  null;
        }

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    public void releaseResources() {
        // Stops first so the processor thread has released the codecs before bitmaps are recycled
        // and stickers cleared.
        stop();

        if (config != null &&
                config.watermark != null) {
            if (config.watermark.content instanceof Bitmap) {
                ((Bitmap)config.watermark.content).recycle();
                config.watermark.content = null;
            }
        }

        if (animation != null &&
                animation.frame != null) {
            animation.frame.content = null;
        }

        if (pendingBuffer != null) {
            pendingBuffer.clear();
            pendingBuffer = null;
        }

        if (stickers != null &&
                stickers.items != null) {
            stickers.items.clear();
        }
    }

    //-------------------------------------------------------------------   transcoder configuration  ----------------------------------------------------//
    public synchronized  void setTimeOffset(long offsetUs) {
        // Ignored once started; synchronized with adjustPts, which reads and writes the same
        // offset.
        if (started) {
            return;
        }
        if (effects != null) {
            // Keeps mosaic timing on the same output timeline as the frames.
            effects.timeOffsetUs = offsetUs;
        }

        this.offsetUs = offsetUs;
    }

    public VideoTranscoder(String srcPath, ProcessFormat config, DecorationTimeline ads) {
        inputPath = srcPath;
        this.config = config;
        watermark = ads;

        Transition slide = config.sticker;
        if (slide != null) {
            stickers = new StickerSet(slide);
            // Stickers and the animation frame are built once from the config; mosaic effects only
            // for a non-empty list.
            stickers.setSpeed(config.sticker.duration);
        }

        OverlayFrame overlay = this.config.watermark;
        if (overlay != null) {
            animation = new AnimationConfig(overlay);
        }

        List<MosaicConfig> mosaic = this.config.effects;
        if (mosaic != null && !mosaic.isEmpty()) {
            effects = new MosaicEffects(config.effects);
        }
    }

    @Override
    public boolean cancel() {
        stop();
        // Stops first so codecs are released on the processor thread before the parent's cancel
        // runs.
        return super.cancel();
    }
    //--------------------------------------------------------------- decode and rewriting  ----------------------------------------------------//

    public final boolean processFrame(MediaBuffer in) {
        // Buffers with no data are released unrendered and count as handled.
        boolean skip = in.bufferInfo.size <= 0;

        // empty buffer, nothing to render
        if (skip) {
            in.release(false);
            return true;
        }

        boolean tail = (in.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        long timeUs = speedController.advance(in.timestampUs);
        float speed = speedController.speedAt(in.timestampUs);
        if (speed > 1) {
            // drop frames above the target frame rate when playing faster
            skip = (frameCounter.firstTimeUs != -1 && timeUs > frameCounter.firstTimeUs ?
                    (int)((frameCounter.frameCount+1)*1000000L/(timeUs-frameCounter.firstTimeUs)) : 0) > frameCounter.maxFps;
        }

        // End-of-stream buffers are never dropped, so the final frame and pixel read always
        // happen.
        if (skip && !tail) {
            in.release(false);
            return true;
        }

        if (frameCounter.firstTimeUs == -1) {
            frameCounter.firstTimeUs = timeUs;
        }
        // Counts only frames that survive dropping, which keeps the rate estimate above on output
        // frames.
        frameCounter.frameCount++;

        // Output time comes from offsetUs, not from the speed-mapped time, so each clip continues
        // where the previous offset left it.
        timeUs = adjustPts(timeUs);
        if (lastOutputUs < 0) {
            lastOutputUs = timeUs;
        }

        if (frameDurationUs > 0) {
            long diff = timeUs - lastOutputUs;
            // Fills gaps of three or more frame durations: with 40000 us spacing, lastOutputUs 0
            // and timeUs 200000, frameCount is 5 and filler frames go at 40000 to 160000.
            if (diff >= frameDurationUs*3) {
                // frame divided
                int frameCount = (int)(diff*1.0f/frameDurationUs);
                Logger.debug(TAG, "add frame count = " + frameCount);

                for (int i = 1; i < frameCount; i++) {
                    if (renderer != null && encoder != null) {
                        long time = lastOutputUs + i * frameDurationUs;
                        DecorationTimeline ads = watermark;
                        if (ads != null) {
                            // Each filler frame seeks the watermark source to its own time so the
                            // overlay keeps moving while the video frame is repeated.
                            ads.frameSource = ads.frameSource == null ? ads.createFrameSource() : ads.frameSource;
                            VideoFrameSource source = ads.frameSource;
                            if (source != null) {
                                source.seekTo(time);
                            }

                            Logger.debug(TAG, "add a frame at = " + time);

                            renderer.renderAt(time);
                            // Multiplied by 1000 because the encoder takes nanoseconds.
                            encoder.encodeFrame(time * 1000);
                            encoder.drain();
                            pipeline.flushFrame();
                        }

                    }
                }
            }
        }

        // Released with true before rendering, while empty and dropped buffers use false.
        in.release(true);

        try {
            if (renderer != null && encoder != null) {
                renderer.setTimestamp(-1);
                renderer.renderAt(timeUs);
                if (tail) {
                    // Keeps the pixels of the last frame in pendingBuffer.
                    pendingBuffer = renderer.readPixels(false);
                }
                encoder.encodeFrame(timeUs * 1000);
                encoder.drain();
                pipeline.flushFrame();
            }
        } catch (Exception e) {
            LogHub.logError("edit error", e);
            // Returning false keeps onMessage from signalling end of stream after a failed frame.
            onError(e);
            return false;
        }

        // Only updated after a frame was encoded, so filler gaps are measured from the last frame
        // that actually went out.
        lastOutputUs = timeUs;
        return true;
    }

    public final synchronized long adjustPts(long timeUs) {
        // Times that go backwards are ignored and return the current offset; otherwise the offset
        // advances by the input gap, e.g. 1000000 then 1040000 adds 40000.
        if (timeUs >= lastInputUs) { // valid frame
            if (lastInputUs >= 0) {
                offsetUs += (timeUs - lastInputUs);
            }

            lastInputUs = timeUs;
        }

        return offsetUs;
    }

    @Override
    public void onMessage(Message msg) {
        boolean endOfStream = msg.arg1 == 1; // end of stream
        // arg1 1 marks end of stream; a final buffer is processed first and the pipeline gets end
        // of stream only if that frame succeeded.
        if (endOfStream) {
            if (msg.obj != null) { // exist rest frame to process
                MediaBuffer out = (MediaBuffer) msg.obj;
                if (processFrame(out)) {
                    pipeline.signalEndOfStream();
                }
            } else {
                pipeline.signalEndOfStream();
            }
        } else {
            processFrame((MediaBuffer) msg.obj);
        }
    }

}

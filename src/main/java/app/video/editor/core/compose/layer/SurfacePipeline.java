/*
 * Encodes H.264 video from whatever is drawn into its input Surface and hands the encoded frames
 * to the AudioSource listener as MediaBuffers. prepare configures and starts the codec and creates
 * that Surface. drain pulls output: it reports the output format once through onTrackAdded, whose
 * result becomes trackIndex, then dispatches frames with startTimeUs added to their times. The
 * paused flag makes drain drop frames, though their buffers still go back to the codec.
 * signalEndOfStream ends input and drains until the end-of-stream buffer, after which onFinished
 * fires and ended blocks a second end.
 */
package app.video.editor.core.compose.layer;

import app.media.codec.FrameSize;
import app.media.codec.MediaBuffer;
import app.media.muxer.AudioSource;
import app.util.Logger;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input Surface (see VideoEncoder): flushFrame hands every encoded
 * frame that is ready to the listener, signalEndOfStream drains the rest and reports the end.
 * Frame times are shifted so that the stream starts at the time given to seek.
 */
public class SurfacePipeline extends AudioSource {

    /**
     * Per-dequeue wait in microseconds when draining to the end; drain(true) retries after each
     * timeout, so it blocks until the end-of-stream buffer arrives.
     */
    public static final long DRAIN_TIMEOUT_US = 10000;

    public final int width;
    public final int height;
    public final int bitrate;
    public final int frameRate;
    public final int profile;
    public final int level;
    public MediaCodec codec;
    public Surface inputSurface;
    public MediaFormat outputFormat;
    public long startTimeUs;
    public boolean paused;
    public boolean ended;

    public SurfacePipeline(int width, int height, int bitrate, int frameRate, int profile, int level) {
        // Encoders want even sizes.
        this.width = width & ~1;
        this.height = height & ~1;
        this.bitrate = bitrate;
        // A zero or negative rate falls back to 25 fps.
        this.frameRate = frameRate > 0 ? frameRate : 25;
        this.profile = profile;
        this.level = level;
    }

    @Override
    public boolean isAudio() {
        return false;
    }

    @Override
    public boolean prepare() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // The key frame interval is in seconds, so a sync frame is requested every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            // The level is only applied together with a positive profile; a level alone is
            // ignored.
            if (profile > 0) {
                format.setInteger(MediaFormat.KEY_PROFILE, profile);
                if (level > 0) {
                    format.setInteger(MediaFormat.KEY_LEVEL, level);
                }
            }
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            try {
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (Exception e) {
                // Some encoders refuse a given profile/level; the defaults always work.
                format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
                format.setString(MediaFormat.KEY_LEVEL, null);
                // reset puts the codec back into its unconfigured state so configure can be called
                // a second time.
                codec.reset();
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
            // MediaCodec requires createInputSurface after configure and before start.
            inputSurface = codec.createInputSurface();
            codec.start();
            return true;
        } catch (Exception e) {
            Logger.error("SurfacePipeline", "prepare " + e);
            // Leaves codec and inputSurface null, so later drain loops exit at once and checkReady
            // reports nothing.
            releaseCodec();
            return false;
        }
    }

    public FrameSize getFrameSize() {
        return new FrameSize(width, height);
    }

    /**
     * The output starts at the given time.
     */
    @Override
    public void setStartTimeUs(long startTimeUs) {
        this.startTimeUs = startTimeUs;
    }

    public void flushFrame() {
        drain(false);
    }

    public void signalEndOfStream() {
        // A missing codec or an already finished stream is left alone, so the end is signalled at
        // most once.
        if (codec == null || ended) {
            return;
        }
        codec.signalEndOfInputStream();
        drain(true);
    }

    /**
     * Hands the encoded output on: what is ready, or with untilEnd everything up to the end of
     * the stream, which is then reported.
     */
    public final void drain(boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (codec != null) {
            // A zero timeout returns immediately, which makes drain(false) non-blocking.
            int index = codec.dequeueOutputBuffer(info, untilEnd ? DRAIN_TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) {
                    return;
                }
                continue;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Kept for startRecording's onStarted call; the returned trackIndex is stamped on
                // every later frame.
                outputFormat = codec.getOutputFormat();
                AudioSourceListener l = getListener();
                if (l != null) {
                    trackIndex = l.onTrackAdded(this, false, outputFormat);
                }
                continue;
            }
            // Other negative codes, such as the output-buffers-changed notice, carry no data and
            // are skipped.
            if (index < 0) {
                continue;
            }
            boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // Codec config buffers, empty buffers and all buffers while paused go straight back to
            // the codec; MediaCodec carries the codec-specific data in the output format instead.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || info.size <= 0 || paused) {
                codec.releaseOutputBuffer(index, false);
            } else {
                ByteBuffer data = codec.getOutputBuffer(index);
                data.position(info.offset).limit(info.offset + info.size);
                MediaCodec.BufferInfo frameInfo = new MediaCodec.BufferInfo();
                // Example: an encoder time of 40000 µs with startTimeUs 2000000 gives 2040000 µs.
                long time = info.presentationTimeUs + startTimeUs;
                frameInfo.set(info.offset, info.size, time, info.flags);
                // The buffer index travels with the frame; releaseFrame later uses it to give the
                // buffer back to the codec.
                MediaBuffer frame = new MediaBuffer(this::onBufferReleased, index, trackIndex, frameInfo, data, time);
                // A frame that was not taken is returned here, so the codec does not run out of
                // output buffers.
                if (!dispatchFrame(frame)) {
                    codec.releaseOutputBuffer(index, false);
                }
            }
            // End of stream is checked after the buffer was handled, so a last buffer that carries
            // both data and the flag is still dispatched.
            if (eos) {
                ended = true;
                AudioSourceListener l = getListener();
                if (l != null) {
                    l.onFinished(this, false);
                }
                return;
            }
        }
    }

    @Override
    public void startRecording(long startTimeUs) {
        // Recording restarts with a new time offset and clears any pause.
        setStartTimeUs(startTimeUs);
        paused = false;
        AudioSourceListener l = getListener();
        if (l != null) {
            l.onStarted(this, false, outputFormat);
        }
    }

    @Override
    public void pauseRecording() {
        // Pause and suspend set the same flag, so both make drain drop frames.
        paused = true;
    }

    @Override
    public void stopRecording() {
        signalEndOfStream();
    }

    @Override
    public void suspendRecording() {
        paused = true;
    }

    @Override
    public void unSuspendRecording() {
        paused = false;
    }

    @Override
    public void releaseCodec() {
        if (codec != null) {
            try {
                // stop can throw when the codec never started, for example after a failed prepare;
                // release still has to run.
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            codec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    @Override
    public void checkReady() {
        AudioSourceListener l = getListener();
        // Ready is only reported once prepare has created a codec.
        if (l != null && codec != null) {
            l.onReady(this, false);
        }
    }

    /**
     * Frames come through the input Surface; a buffer given here is handed back unused.
     */
    @Override
    public void enqueueFrame(MediaBuffer frame) {
        frame.release(false);
    }

    @Override
    public void releaseFrame(MediaBuffer frame, boolean render) {
        if (codec != null) {
            // The render flag is ignored; encoder output is never rendered.
            codec.releaseOutputBuffer(frame.bufferIndex, false);
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public int getFrameRate() {
        return frameRate;
    }
}

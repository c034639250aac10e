/*
 * The stitch task sets the processors of one source, starts them with start and drops them with
 * reset before the next source. At the end it calls finish and then release. Video and audio
 * processors report through this object's AudioProcessor.Listener methods, which forward their
 * events to the single Listener. Audio buffers are the exception when there is background music:
 * they are encoded by the lazily created PcmEncoder, which sends its frames to the same Listener.
 */
package app.video.media.core.process;

import app.audio.player.AudioSpeedProcessor;
import app.audio.player.BackgroundMixer;
import app.media.codec.MediaBuffer;
import app.render.edit.VideoProcessor;
import app.render.edit.BaseVideoProcessor;
import app.render.edit.VideoTranscoder;
import app.util.Logger;
import app.video.editor.core.process.AudioProcessor;
import media.encode.timeline.DecorationTimeline;

import android.media.MediaFormat;

/**
 * Runs the processors of one stitch source at a time: a video (VideoTranscoder) or an image
 * (VideoProcessor) and its audio (AudioSpeedProcessor, when the output has audio), and passes
 * their formats, samples and ends to the stitch task. The stitch task creates the processors of
 * each source; reset() drops them before the next one.
 */
public class Transcoder implements AudioProcessor.Listener {

    public interface Listener {
        void onFormat(Transcoder transcoder, boolean audio, MediaFormat format);

        void onSample(Transcoder transcoder, boolean audio, MediaBuffer sample);

        void onTrackEnd(Transcoder transcoder, boolean audio);

        void onError(Transcoder transcoder, Exception e);

        /**
         * The last source is done: the output can be closed.
         */
        void onFinish(Transcoder transcoder);
    }

    /**
     * While null, buffers from the processors are released and formats, ends and errors are
     * dropped.
     */
    public Listener listener;
    public final BaseVideoProcessor.ProcessFormat videoConfig;
    public final AudioSpeedProcessor.AudioProcessFormat audioConfig;
    public final DecorationTimeline effects;
    public final BackgroundMixer bgmMixer;
    public final boolean audioMixed;

    public VideoTranscoder videoTranscoder;
    public VideoProcessor videoProcessor;
    public AudioSpeedProcessor audioProcessor;
    public int sourceMode;
    public boolean strict = true;
    public boolean strictAudio;
    /**
     * Whether the audio processor may generate silence when a source's audio cannot be read.
     */
    public boolean speedCurve = true;
    /**
     * Set by start and cleared by reset.
     */
    public boolean pendingReset;
    public long timeOffsetUs;
    public boolean videoStarted;
    public boolean audioStarted;
    /**
     * With background music the audio processors give mixed PCM, encoded here for the whole
     * stitch.
     */
    public PcmEncoder pcmEncoder;

    public Transcoder(BaseVideoProcessor.ProcessFormat videoConfig, AudioSpeedProcessor.AudioProcessFormat audioConfig,
                      DecorationTimeline effects, BackgroundMixer bgmMixer, boolean audioMixed) {
        this.videoConfig = videoConfig;
        this.audioConfig = audioConfig;
        this.effects = effects;
        this.bgmMixer = bgmMixer;
        this.audioMixed = audioMixed;
    }

    public BaseVideoProcessor currentVideo() {
        return videoTranscoder != null ? videoTranscoder : videoProcessor;
    }

    /**
     * Only reaches the processors already set, so it must follow their creation; the audio
     * processor seeks instead of shifting.
     */
    public void setTimeOffset(long offsetUs) {
        timeOffsetUs = offsetUs;
        if (videoTranscoder != null) {
            videoTranscoder.setTimeOffset(offsetUs);
        }
        if (videoProcessor != null) {
            videoProcessor.setTimeOffset(offsetUs);
        }
        if (audioProcessor != null) {
            audioProcessor.seekTo(offsetUs);
        }
    }

    /**
     * Starts the source's processors; false when its video cannot be processed.
     */
    public boolean start() {
        pendingReset = true;
        BaseVideoProcessor video = currentVideo();
        if (video != null) {
            video.listener = this;
            // videoStarted changes only when a video processor is present; otherwise the value
            // left by reset (false) decides.
            videoStarted = video.processSync();
        }
        if (audioMixed && audioProcessor != null) {
            audioProcessor.listener = this;
            try {
                // A prepare failure is logged and counted as no audio, not thrown.
                audioStarted = audioProcessor.prepare();
            } catch (Exception e) {
                Logger.error("Transcoder", "audio prepare " + e);
                audioStarted = false;
            }
        }
        // Video must start. Failed audio fails the source only with strictAudio: audioMixed true,
        // prepare false and strictAudio false still return true.
        return videoStarted && (!audioMixed || audioProcessor == null || audioStarted || !strictAudio);
    }

    public boolean hasVideo() {
        return videoStarted;
    }

    public boolean hasAudio() {
        return audioStarted;
    }

    /**
     * Stops and drops the processors of the finished source.
     */
    public void reset() {
        BaseVideoProcessor video = currentVideo();
        // The listener is detached before stop so events from a stopping processor do not reach
        // the stitch task.
        if (video != null) {
            video.listener = null;
            video.stop();
        }
        if (videoTranscoder != null) {
            videoTranscoder.releaseResources();
        }
        if (audioProcessor != null) {
            audioProcessor.listener = null;
            audioProcessor.release();
        }
        videoTranscoder = null;
        videoProcessor = null;
        audioProcessor = null;
        videoStarted = false;
        audioStarted = false;
        pendingReset = false;
    }

    public void finish() {
        // The encoder is flushed first so its last frames reach the listener before onFinish
        // closes the output.
        if (pcmEncoder != null) {
            pcmEncoder.finish();
        }
        Listener l = listener;
        if (l != null) {
            l.onFinish(this);
        }
    }

    public void release() {
        reset();
        if (pcmEncoder != null) {
            pcmEncoder.release();
            pcmEncoder = null;
        }
    }

    // region processor events

    public final boolean isAudio(AudioProcessor processor) {
        // Compared by identity; events from the video processor yield false.
        return processor == audioProcessor;
    }

    @Override
    public void onFormat(AudioProcessor processor, boolean audio, MediaFormat format) {
        Listener l = listener;
        if (l != null) {
            l.onFormat(this, audio, format);
        }
    }

    @Override
    public void onBuffer(AudioProcessor processor, boolean audio, MediaBuffer buffer) {
        // The encoded result reaches the listener later, from PcmEncoder.drain, as audio samples.
        if (audio && bgmMixer != null) {
            encodePcm(buffer);
            return;
        }
        Listener l = listener;
        if (l != null) {
            l.onSample(this, audio, buffer);
        } else {
            buffer.release(false);
        }
    }

    @Override
    public void onFinished(AudioProcessor processor) {
        Listener l = listener;
        if (l != null) {
            l.onTrackEnd(this, isAudio(processor));
        }
    }

    @Override
    public void onError(AudioProcessor processor, Exception e) {
        Listener l = listener;
        if (l != null) {
            l.onError(this, e);
        }
    }

    /**
     * Synchronized so only one encoder is created and encode calls do not overlap; its rate and
     * channel count come from the mixer's format.
     */
    public final synchronized void encodePcm(MediaBuffer pcm) {
        try {
            if (pcmEncoder == null) {
                pcmEncoder = new PcmEncoder(this, bgmMixer.format.sampleRate, bgmMixer.format.channels);
            }
            pcmEncoder.encode(pcm);
        } catch (Exception e) {
            // encode releases the buffer only when it returns normally, so on failure it is
            // released here before the error is reported.
            pcm.release(false);
            Listener l = listener;
            if (l != null) {
                l.onError(this, e);
            }
        }
    }

    // endregion
}

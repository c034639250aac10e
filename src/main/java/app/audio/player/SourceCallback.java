package app.audio.player;

import android.media.MediaFormat;

import app.media.codec.MediaBuffer;
import app.media.muxer.AudioSource;
import app.util.Logger;

/**
 * Passes what the AAC encoder of an {@link AudioSpeedProcessor} outputs (its format and its encoded frames) on
 * to the processor's listener, and finishes the processor once the encoder, having reached the end, has
 * released itself.
 */
public class SourceCallback implements AudioSource.AudioSourceListener {
    public final AudioSpeedProcessor processor;

    public SourceCallback(AudioSpeedProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onStarted(AudioSource source, boolean isAudio, MediaFormat format) {
        Logger.debug("apor", "audio encoder prepared");
    }

    @Override
    public void onReady(AudioSource source, boolean isAudio) {
        Logger.debug("apor", "audio encoder running");
    }

    @Override
    public int onTrackAdded(AudioSource source, boolean isAudio, MediaFormat format) {
        processor.deliverFormat(format, true);
        return 0;
    }

    @Override
    public boolean onFrame(AudioSource source, boolean isAudio, MediaBuffer frame) {
        processor.deliverPcm(frame, true);
        return true;
    }

    /** The encoder put out its last frame: it is stopped, and releases itself on its own thread. */
    @Override
    public void onFinished(AudioSource source, boolean isAudio) {
        source.stopRecording();
    }

    @Override
    public void onError(AudioSource source, boolean isAudio, Exception e) {
        processor.onError(e);
    }

    /** The encoder's threads are done and its codec released: the processing is finished. */
    @Override
    public void onReleased(AudioSource source, boolean isAudio) {
        processor.finish();
    }
}

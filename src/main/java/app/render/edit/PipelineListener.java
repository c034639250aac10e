/*
 * Adapts an AudioSource's listener callbacks to an AudioProcessor: the track format from
 * onTrackAdded and each frame from onFrame are passed on to the processor with false as the second
 * argument, and onFinished or onError finish or fail it. onStarted, onReady and onReleased only
 * write a debug log, and no callback looks at isAudio.
 */
package app.render.edit;

import app.media.codec.MediaBuffer;
import app.media.muxer.AudioSource;
import app.util.Logger;
import app.video.editor.core.process.AudioProcessor;

import android.media.MediaFormat;

/**
 * Forwards what the encoder pipeline of a VideoTranscoder or VideoProcessor produces (its format and encoded frames) to
 * the transcoder's listener, and ends or fails the transcoder with it.
 */
public class PipelineListener implements AudioSource.AudioSourceListener {

    public final AudioProcessor transcoder;

    public PipelineListener(AudioProcessor transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public void onStarted(AudioSource source, boolean isAudio, MediaFormat format) {
        Logger.debug("vpsr", "pipeline started");
    }

    @Override
    public void onReady(AudioSource source, boolean isAudio) {
        Logger.debug("vpsr", "pipeline ready");
    }

    @Override
    public int onTrackAdded(AudioSource source, boolean isAudio, MediaFormat format) {
        transcoder.deliverFormat(format, false);
        // The index returned is the one the source already holds; none is assigned here.
        return source.trackIndex;
    }

    @Override
    public boolean onFrame(AudioSource source, boolean isAudio, MediaBuffer frame) {
        transcoder.deliverPcm(frame, false);
        // Returns true for every frame, whatever the processor did with it.
        return true;
    }

    @Override
    public void onFinished(AudioSource source, boolean isAudio) {
        transcoder.finish();
    }

    @Override
    public void onError(AudioSource source, boolean isAudio, Exception e) {
        transcoder.onError(e);
    }

    @Override
    public void onReleased(AudioSource source, boolean isAudio) {
        Logger.debug("vpsr", "pipeline released");
    }
}

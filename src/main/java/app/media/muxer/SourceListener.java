package app.media.muxer;

import android.media.MediaFormat;

import app.media.codec.MediaBuffer;
import app.util.Logger;

/**
 * Connects the sources of a {@link MediaMuxerWrapper} to it: a source's format adds its track and, once every
 * source has one, starts the muxer (a source waits until then); encoded frames are written; a source that ends
 * stops the muxer when it is the last; errors abort the recording.
 */
public class SourceListener implements AudioSource.AudioSourceListener {

    public final MediaMuxerWrapper wrapper;

    public SourceListener(MediaMuxerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onStarted(AudioSource source, boolean isAudio, MediaFormat format) {
        Logger.info("MediaMuxerWrapper", (isAudio ? "audio" : "video") + " source prepared: " + format);
    }

    @Override
    public void onReady(AudioSource source, boolean isAudio) {
        Logger.info("MediaMuxerWrapper", (isAudio ? "audio" : "video") + " source running");
    }

    @Override
    public int onTrackAdded(AudioSource source, boolean isAudio, MediaFormat format) {
        int track = wrapper.addTrack(format);
        source.trackIndex = track;
        synchronized (wrapper) {
            // the last source to add its track starts the muxer; the others wait for that
            if (!wrapper.startRecording()) {
                while (!wrapper.isStarted() && !wrapper.mIsAbort) {
                    try {
                        wrapper.wait(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        return track;
    }

    @Override
    public boolean onFrame(AudioSource source, boolean isAudio, MediaBuffer frame) {
        wrapper.pushSample(frame);
        return true;
    }

    @Override
    public void onFinished(AudioSource source, boolean isAudio) {
        wrapper.reportProgress();
        wrapper.pause();
    }

    @Override
    public void onError(AudioSource source, boolean isAudio, Exception e) {
        synchronized (wrapper) {
            if (wrapper.mError == null) {
                wrapper.mError = e;
            }
        }
        wrapper.releaseSource(isAudio);
    }

    @Override
    public void onReleased(AudioSource source, boolean isAudio) {
        wrapper.releaseSource(isAudio);
    }
}

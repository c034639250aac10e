package app.video.media;

import app.media.codec.MediaBuffer;
import app.media.muxer.AudioSource;

import android.media.MediaFormat;

/**
 * One track of a stitch's output file: it takes the already encoded samples of every source in
 * turn (with their stitched timestamps) and hands them to the muxer, adding the track with the
 * first source's format when the first sample comes.
 */
public class StitchTrack extends AudioSource {

    public final boolean audio;
    public MediaFormat format;
    public boolean trackAdded;
    public boolean stopped;

    public StitchTrack(boolean audio) {
        this.audio = audio;
    }

    @Override
    public boolean isAudio() {
        return audio;
    }

    @Override
    public boolean prepare() {
        return true;
    }

    @Override
    public void startRecording(long startTimeUs) {
        AudioSourceListener l = getListener();
        if (l != null) {
            l.onStarted(this, audio, format);
        }
    }

    @Override
    public void pauseRecording() {
        stopped = true;
    }

    @Override
    public void stopRecording() {
        if (stopped) {
            return;
        }
        stopped = true;
        AudioSourceListener l = getListener();
        if (l != null && trackAdded) {
            l.onFinished(this, audio);
        }
    }

    @Override
    public void suspendRecording() {
        stopped = true;
    }

    @Override
    public void unSuspendRecording() {
        stopped = false;
    }

    @Override
    public void releaseCodec() {
        stopped = true;
    }

    @Override
    public void checkReady() {
        AudioSourceListener l = getListener();
        if (l != null) {
            l.onReady(this, audio);
        }
    }

    /**
     * Writes one encoded sample; the first one adds the track (which waits until every track of
     * the file is added).
     */
    @Override
    public void enqueueFrame(MediaBuffer frame) {
        AudioSourceListener l = getListener();
        if (stopped || l == null || format == null) {
            frame.release(false);
            return;
        }
        if (!trackAdded) {
            trackAdded = true;
            trackIndex = l.onTrackAdded(this, audio, format);
        }
        frame.trackIndex = trackIndex;
        if (!dispatchFrame(frame)) {
            frame.release(false);
        }
    }

    @Override
    public void releaseFrame(MediaBuffer frame, boolean render) {
        frame.release(render);
    }

    /**
     * The samples come with the stitched timestamps already, so no time base is kept here.
     */
    @Override
    public void setStartTimeUs(long startTimeUs) {
        stopped = false;
    }
}

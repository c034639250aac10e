package app.media.muxer;

import android.media.MediaFormat;
import android.os.Handler;

import app.media.codec.MediaBuffer;

/**
 * A track source of the muxer (an audio or video encoder): the muxer prepares, starts, pauses and stops it, feeds
 * it raw frames and receives its encoded frames and state changes through its {@link AudioSourceListener}, called
 * directly or posted to {@link #handler}.
 */
public abstract class AudioSource {

    /** Callbacks are posted here when set, otherwise called on the encoder's threads. */
    public Handler handler;

    /** Muxer track of this source; -1 until its format is known. */
    public int trackIndex = -1;

    public AudioSourceListener listener;

    public abstract boolean isAudio();

    public abstract boolean prepare();

    public abstract void startRecording(long startTimeUs);

    public abstract void pauseRecording();

    public abstract void stopRecording();

    public abstract void suspendRecording();

    public abstract void unSuspendRecording();

    public abstract void releaseCodec();

    public abstract void checkReady();

    /** Takes a raw frame to encode. */
    public abstract void enqueueFrame(MediaBuffer frame);

    /** Gives an encoded frame back once the muxer has written it. */
    public abstract void releaseFrame(MediaBuffer frame, boolean render);

    public void setListener(AudioSourceListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public AudioSourceListener getListener() {
        return listener;
    }

    /** Sets the time (us) the source's frame timestamps are counted from. */
    public abstract void setStartTimeUs(long startTimeUs);

    /** Hands an encoded frame to the listener (the muxer); false when nobody took it. */
    public boolean dispatchFrame(MediaBuffer frame) {
        AudioSourceListener l = getListener();
        return l != null && l.onFrame(this, isAudio(), frame);
    }

    public void onBufferReleased(MediaBuffer buffer, boolean render) {
        releaseFrame(buffer, render);
    }

    /** Encoding ended without error: the source leaves the muxer. */
    public void finishEncoding() {
        AudioSourceListener l = getListener();
        if (l != null) {
            l.onReleased(this, isAudio());
        }
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getBitrate() {
        return 0;
    }

    public int getFrameRate() {
        return 0;
    }

    public int getSampleRate() {
        return 0;
    }

    public int getChannelCount() {
        return 0;
    }

    public boolean isSwapped() {
        return false;
    }

    /** What a source tells its muxer. */
    public interface AudioSourceListener {
        void onStarted(AudioSource source, boolean isAudio, MediaFormat format);

        void onReady(AudioSource source, boolean isAudio);

        /** The output format is known; returns the muxer track the source writes to. */
        int onTrackAdded(AudioSource source, boolean isAudio, MediaFormat format);

        /** An encoded frame; true when taken (it is released after writing). */
        boolean onFrame(AudioSource source, boolean isAudio, MediaBuffer frame);

        void onFinished(AudioSource source, boolean isAudio);

        void onError(AudioSource source, boolean isAudio, Exception e);

        void onReleased(AudioSource source, boolean isAudio);
    }
}

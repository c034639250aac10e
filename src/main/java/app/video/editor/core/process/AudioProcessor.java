package app.video.editor.core.process;

import app.media.codec.MediaBuffer;

import android.media.MediaFormat;

/**
 * One processing stage of a stitch source (its audio, its video or an image turned into video).
 * It hands its output buffers, audio or video, and its output format to the listener (the
 * source's Transcoder), and tells it when it finished or failed. sourceMode and strict are set by
 * the Transcoder from the stitch settings.
 */
public abstract class AudioProcessor {

    public interface Listener {
        void onFormat(AudioProcessor processor, boolean audio, MediaFormat format);

        void onBuffer(AudioProcessor processor, boolean audio, MediaBuffer buffer);

        void onFinished(AudioProcessor processor);

        void onError(AudioProcessor processor, Exception e);
    }

    public Listener listener;
    public int sourceMode;
    /**
     * Strict stages fail the whole source on an error instead of ending their track early.
     */
    public boolean strict;
    /**
     * The consumer of this stage's PCM output when it wants buffers of a given size; null for the default size.
     */
    public PcmConsumer position;

    public interface PcmConsumer {
        int getBufferSize();
    }
    public volatile boolean finished;
    public volatile boolean cancelled;

    public boolean isActive() {
        return !finished && !cancelled;
    }

    public boolean isDone() {
        return finished;
    }

    /**
     * Hands an output buffer (PCM or encoded) on; without a listener it is given back at once.
     */
    public void deliverPcm(MediaBuffer buffer, boolean audio) {
        Listener l = listener;
        if (l != null) {
            l.onBuffer(this, audio, buffer);
        } else {
            buffer.release(false);
        }
    }

    public void deliverFormat(MediaFormat format, boolean audio) {
        Listener l = listener;
        if (l != null) {
            l.onFormat(this, audio, format);
        }
    }

    /**
     * Marks the stage finished and tells the listener once; false when it already was.
     */
    public boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        Listener l = listener;
        if (l != null) {
            l.onFinished(this);
        }
        return true;
    }

    /**
     * Marks the stage cancelled; false when it had already ended.
     */
    public boolean cancel() {
        if (finished || cancelled) {
            return false;
        }
        cancelled = true;
        return true;
    }

    public void onError(Exception e) {
        Listener l = listener;
        if (l != null) {
            l.onError(this, e);
        }
    }

    /**
     * Stops producing output and frees the stage's codecs.
     */
    public void stop() {
        release();
    }

    public void release() {
        cancel();
    }
}

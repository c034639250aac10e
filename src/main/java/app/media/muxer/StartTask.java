package app.media.muxer;

import android.media.MediaFormat;

/**
 * Tells the listener the source's encoder is prepared. Posted to the source's handler.
 */
public class StartTask implements Runnable {
    public final AudioSource source;
    public final AudioSource.AudioSourceListener listener;
    public final MediaFormat format;

    public StartTask(AudioSource source, AudioSource.AudioSourceListener listener, MediaFormat format) {
        this.source = source;
        this.listener = listener;
        this.format = format;
    }

    @Override
    public void run() {
        listener.onStarted(source, source.isAudio(), format);
    }
}

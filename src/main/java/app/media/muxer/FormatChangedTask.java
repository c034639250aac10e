package app.media.muxer;

import android.media.MediaFormat;

/**
 * Tells the listener the source's output format and takes the muxer track it returns. Posted to the source's handler.
 */
public class FormatChangedTask implements Runnable {
    public final AudioSource source;
    public final AudioSource.AudioSourceListener listener;
    public final MediaFormat format;

    public FormatChangedTask(AudioSource source, AudioSource.AudioSourceListener listener, MediaFormat format) {
        this.source = source;
        this.listener = listener;
        this.format = format;
    }

    @Override
    public void run() {
        source.trackIndex = listener.onTrackAdded(source, source.isAudio(), format);
    }
}

package app.media.muxer;

/**
 * Tells the listener the source reached the end of its stream. Posted to the source's handler.
 */
public class StopTask implements Runnable {
    public final AudioSource source;
    public final AudioSource.AudioSourceListener listener;

    public StopTask(AudioSource source, AudioSource.AudioSourceListener listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onFinished(source, source.isAudio());
    }
}

package app.media.muxer;

/**
 * Tells the listener the source failed. Posted to the source's handler.
 */
public class ErrorTask implements Runnable {
    public final AudioSource source;
    public final AudioSource.AudioSourceListener listener;
    public final Exception error;

    public ErrorTask(AudioSource source, AudioSource.AudioSourceListener listener, Exception error) {
        this.source = source;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        listener.onError(source, source.isAudio(), error);
    }
}

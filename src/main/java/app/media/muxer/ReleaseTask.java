package app.media.muxer;

/**
 * Tells the listener the source's threads are running and it is ready. Posted to the source's handler.
 */
public class ReleaseTask implements Runnable {
    public final AudioSource source;
    public final AudioSource.AudioSourceListener listener;

    public ReleaseTask(AudioSource source, AudioSource.AudioSourceListener listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onReady(source, source.isAudio());
    }
}

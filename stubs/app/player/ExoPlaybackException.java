/*
 * Replacement for ExoPlayer 1.5.5's ExoPlaybackException (the app's modified fork, which no registry
 * serves): the error ExoPlayerImplInternal reports to ExoPlayerImpl when android.media.MediaPlayer fails.
 */
package app.player;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

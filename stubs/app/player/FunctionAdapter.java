/*
 * Replacement for ExoPlayer 1.5.5's ExoPlaybackException (the app's modified fork, which no registry
 * serves): the error ConfigLoader reports to ExoPlayerImpl when android.media.MediaPlayer fails.
 */
package app.player;

public class FunctionAdapter extends Exception {

    public FunctionAdapter(String message) {
        super(message);
    }

    public FunctionAdapter(Throwable cause) {
        super(cause);
    }
}

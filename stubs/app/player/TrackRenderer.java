/*
 * Replacement for ExoPlayer 1.5.5's TrackRenderer (the app's modified fork, which no registry
 * serves). A renderer only keeps what the player is told for it (surface, volume); ExoPlayerImplInternal
 * plays the media with android.media.MediaPlayer and applies those values to it.
 */
package app.player;

public abstract class TrackRenderer implements MessageTarget {

    /** The track type this renderer takes from the source: "video/", "audio/", "text/" or null. */
    public String trackType() {
        return null;
    }

    @Override
    public void handleMessage(int what, Object object) {
    }
}

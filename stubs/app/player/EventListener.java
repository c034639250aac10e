/*
 * Replacement for ExoPlayer 1.5.5's ExoPlayer.Listener (the app's modified fork, which no registry
 * serves). ExoPlayerImpl hands its events to MediaPlayerCore, which implements this.
 */
package app.player;

public interface EventListener {
}

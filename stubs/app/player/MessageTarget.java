/*
 * Replacement for ExoPlayer 1.5.5's ExoPlayer.ExoPlayerComponent (the app's modified fork, which no
 * registry serves): what a message sent through the player is delivered to.
 */
package app.player;

public interface MessageTarget {

    void handleMessage(int what, Object object);
}

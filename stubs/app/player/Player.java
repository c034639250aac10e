/*
 * Replacement for ExoPlayer 1.5.5's ExoPlayer interface (the app's modified fork of ExoPlayer, which
 * no registry serves). ExoPlayerImpl implements it; the work is done by ExoPlayerImplInternal on
 * android.media.MediaPlayer.
 */
package app.player;

public interface Player {
}

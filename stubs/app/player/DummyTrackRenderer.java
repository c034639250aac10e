/*
 * Replacement for ExoPlayer 1.5.5's DummyTrackRenderer (the app's modified fork, which no registry
 * serves): fills an empty renderer slot and renders nothing.
 */
package app.player;

public final class DummyTrackRenderer extends TrackRenderer {
}

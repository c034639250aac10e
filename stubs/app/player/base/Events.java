/*
 * Replacement for the audio-track errors of ExoPlayer 1.5.5 (the app's modified fork, which no
 * registry serves): PlaybackEvent = AudioTrack.InitializationException, FrameEvent =
 * AudioTrack.WriteException, which the audio renderer (q) hands to its listener.
 */
package app.player.base;

public final class Events {

    public static class PlaybackEvent extends Exception {
        public PlaybackEvent(String message) {
            super(message);
        }
    }

    public static class FrameEvent extends Exception {
        public FrameEvent(String message) {
            super(message);
        }
    }
}

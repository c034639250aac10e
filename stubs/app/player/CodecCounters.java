/*
 * Replacement for ExoPlayer 1.5.5's CodecCounters (the app's modified fork, which no registry
 * serves). android.media.MediaPlayer keeps no codec counters, so this holds none.
 */
package app.player;

public final class CodecCounters {
}

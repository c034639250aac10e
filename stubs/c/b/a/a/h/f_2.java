/*
 * Replacement for ExoPlayer 1.5.5's TextRenderer (c.b.a.a = com.google.android.exoplayer, in the app's
 * modified fork, which no registry serves). Nothing here sends it cues: playback runs on android.media.MediaPlayer.
 */
package c.b.a.a.h;

public interface f_2 {
}

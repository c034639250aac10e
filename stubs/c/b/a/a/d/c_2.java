/*
 * Replacement for ExoPlayer 1.5.5's StreamingDrmSessionManager.EventListener (c.b.a.a = com.google.android.exoplayer, in the app's
 * modified fork, which no registry serves). Nothing here sends it events: playback runs on android.media.MediaPlayer.
 */
package c.b.a.a.d;

public interface c_2 {
}

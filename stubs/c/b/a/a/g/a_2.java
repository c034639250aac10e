/*
 * Replacement for ExoPlayer 1.5.5's MetadataTrackRenderer.MetadataRenderer (c.b.a.a = com.google.android.exoplayer, in the app's
 * modified fork, which no registry serves). Nothing here sends it metadata: playback runs on android.media.MediaPlayer.
 */
package c.b.a.a.g;

public interface a_2<T> {
}

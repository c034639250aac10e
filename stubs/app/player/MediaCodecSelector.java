/*
 * Replacement for ExoPlayer 1.5.5's MediaCodecSelector (the app's modified fork, which no registry
 * serves). android.media.MediaPlayer picks its own decoders, so only DEFAULT stands here.
 */
package app.player;

public final class MediaCodecSelector {

    /** MediaCodecSelector.DEFAULT */
    public static final MediaCodecSelector a = new MediaCodecSelector();
}

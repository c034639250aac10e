/*
 * Replacement for ExoPlayer 1.5.5's MediaCodecTrackRenderer (the app's modified fork, which no
 * registry serves): a renderer fed by a sample source (l); the decoding itself is
 * android.media.MediaPlayer's, driven by ExoPlayerImplInternal.
 */
package app.player;

import android.os.Handler;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    /** codecCounters */
    public final CodecCounters h = new CodecCounters();
    public final FrameworkSampleSource source;
    public final Handler eventHandler;

    public MediaCodecTrackRenderer(FrameworkSampleSource source, Handler eventHandler) {
        this.source = source;
        this.eventHandler = eventHandler;
    }

    /** MediaCodecTrackRenderer.DecoderInitializationException */
    public static class a_2 extends Exception {
        public a_2(String message, Throwable cause) {
            super(message, cause);
        }
    }
}

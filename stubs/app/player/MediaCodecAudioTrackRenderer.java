/*
 * Replacement for ExoPlayer 1.5.5's MediaCodecAudioTrackRenderer (the app's modified fork, which no
 * registry serves; the TimedEventTask/EventDispatchTask/FrameEventTask in app.player are its event
 * tasks). It keeps the volume it is sent (message 1), which ExoPlayerImplInternal gives to
 * android.media.MediaPlayer.
 */
package app.player;

import android.os.Handler;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public final a_2 listener;
    public float volume = 1.0f;

    public MediaCodecAudioTrackRenderer(FrameworkSampleSource source, MediaCodecSelector codecSelector, boolean playClearSamplesWithoutKeys, Handler eventHandler,
             a_2 eventListener, c.b.a.a.a.a_2 audioCapabilities, int streamType) {
        super(source, eventHandler);
        this.listener = eventListener;
    }

    @Override
    public String trackType() {
        return "audio/";
    }

    @Override
    public void handleMessage(int what, Object object) {
        if (what == 1) {
            volume = (Float) object;
        }
    }

    /** MediaCodecAudioTrackRenderer.EventListener */
    public interface a_2 {
    }
}

/*
 * Replacement for ExoPlayer 1.5.5's MediaCodecVideoTrackRenderer (the app's modified fork, which no
 * registry serves; the PositionChangeTask/SurfaceNotifyTask in app.player are its event tasks). It
 * keeps the Surface it is sent (message 1), which ExoPlayerImplInternal gives to android.media.MediaPlayer,
 * and posts the player's video events to its listener (a MediaPlayerCore).
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import app.player.bridge.MediaPlayerCore;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public final a_2 listener;
    public Surface surface;

    public MediaCodecVideoTrackRenderer(Context context, FrameworkSampleSource source, MediaCodecSelector codecSelector, int videoScalingMode, long allowedJoiningTimeMs,
             Handler eventHandler, a_2 eventListener, int maxDroppedFrameCountToNotify) {
        super(source, eventHandler);
        this.listener = eventListener;
    }

    @Override
    public String trackType() {
        return "video/";
    }

    @Override
    public void handleMessage(int what, Object object) {
        if (what == 1) {
            surface = (Surface) object;
        }
    }

    /** The first frame reached the surface. */
    public void notifyDrawnToSurface() {
        if (eventHandler != null && listener != null) {
            eventHandler.post(new SurfaceNotifyTask(this, surface));
        }
    }

    public void notifyVideoSizeChanged(final int width, final int height) {
        if (eventHandler != null && listener != null) {
            eventHandler.post(() -> {
                MediaPlayerCore core = (MediaPlayerCore) listener;
                if (core.videoSizeCallback != null) {
                    core.videoSizeCallback.onVideoSizeChanged(core, width, height, 0, 1.0f);
                }
            });
        }
    }

    /** MediaCodecVideoTrackRenderer.EventListener */
    public interface a_2 {
    }
}

/*
 * Passes player errors on to the player's errorListener, and reports the error as unhandled
 * (false) when no listener is set, so the caller keeps the decision.
 */
package app.player.bridge;

import com.lanvolia.videoeditor.videocreator.module.player.exo.ExoGLVideoPlayer;

public class ErrorListenerForwarder implements MediaPlayerCore.ErrorCallback {
    public final ExoGLVideoPlayer player;

    public ErrorListenerForwarder(ExoGLVideoPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayerCore mp, Exception ex) {
        return player.errorListener != null && player.errorListener.onError(mp, ex);
    }
}

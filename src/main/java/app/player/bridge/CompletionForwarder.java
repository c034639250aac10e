/*
 * Relays playback completion from the core player to the wrapped video player, then to that
 * player's completion listener if one is set.
 */
package app.player.bridge;

import com.lanvolia.videoeditor.videocreator.module.player.exo.ExoGLVideoPlayer;

public class CompletionForwarder implements MediaPlayerCore.CompletionCallback {
    public final ExoGLVideoPlayer player;

    public CompletionForwarder(ExoGLVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayerCore mp) {
        // This is set before the listener is notified, so the listener already reads playState 3.
        player.playState = 3;
        if (player.completionListener != null) {
            player.completionListener.onCompletion(mp);
        }
    }
}

/*
 * When preparation finishes, sets the player's mediaController maximum to the duration, shows it,
 * calls showFor(0), notifies the prepared listener, and starts playback if autoPlay is set.
 */
package app.player.bridge;

import android.view.View;

import com.lanvolia.videoeditor.videocreator.module.player.exo.ExoGLVideoPlayer;

public class PreparedForwarder implements MediaPlayerCore.PreparedCallback {
    public final ExoGLVideoPlayer player;

    public PreparedForwarder(ExoGLVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayerCore mp) {
        if (player.mediaController != null) {
            // The duration is cast to int, and it is 0 when the core reports no known duration.
            player.mediaController.setMax((int) mp.getDuration());
            player.mediaController.setVisibility(View.VISIBLE);
        }
        player.showFor(0);
        if (player.preparedListener != null) {
            player.preparedListener.onPrepared(mp);
        }
        if (player.autoPlay) {
            player.startPlayback();
        }
    }
}

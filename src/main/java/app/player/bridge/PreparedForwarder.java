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
        if (ExoGLVideoPlayer.getMediaControllerView(player) != null) {
            // The seek bar maximum is the duration in milliseconds cast to int. A duration of 0
            // gives a maximum of 0.
            ExoGLVideoPlayer.getMediaControllerView(player).setMax((int) mp.getDuration());
            ExoGLVideoPlayer.getMediaControllerView(player).setVisibility(View.VISIBLE);
        }
        player.showControls(0);
        if (player.preparedListener != null) {
            player.preparedListener.onPrepared(mp);
        }
    }
}

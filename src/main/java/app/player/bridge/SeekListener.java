package app.player.bridge;

import android.widget.SeekBar;

import com.lanvolia.videoeditor.videocreator.module.player.exo.ExoGLVideoPlayer;

public class SeekListener implements SeekBar.OnSeekBarChangeListener {
    public final ExoGLVideoPlayer player;

    public SeekListener(ExoGLVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Programmatic progress updates still reach the outer listener.
        if (fromUser) {
            player.seekTo(progress);
        }
        if (ExoGLVideoPlayer.getSeekBarChangeListener(player) != null) {
            ExoGLVideoPlayer.getSeekBarChangeListener(player).onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, showControls(0) is used and queued message 2 is removed, so it cannot
        // fire mid-drag.
        player.showControls(0);
        ExoGLVideoPlayer.setPaused(player, true);
        ExoGLVideoPlayer.getHandler(player).removeMessages(2);
        if (ExoGLVideoPlayer.getSeekBarChangeListener(player) != null) {
            ExoGLVideoPlayer.getSeekBarChangeListener(player).onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ExoGLVideoPlayer.setLooping(player, false);
        // After a drag, the timeout is 3000 only while playing; otherwise 0, the same as during
        // the drag.
        player.showControls(player.isPlaying() ? 3000 : 0);
        if (ExoGLVideoPlayer.getSeekBarChangeListener(player) != null) {
            ExoGLVideoPlayer.getSeekBarChangeListener(player).onStopTrackingTouch(seekBar);
        }
    }
}

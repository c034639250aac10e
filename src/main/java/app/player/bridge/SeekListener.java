/*
 * Relays seek bar events to the video player first and then to its optional seek bar listener. The
 * player's seeking flag stays true from touch start until touch stop.
 */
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
        // Only user-driven changes seek, so progress set from code does not loop back into a seek.
        if (fromUser) {
            player.seekTo(progress);
        }
        if (player.seekBarChangeListener != null) {
            player.seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        player.showFor(0);
        player.seeking = true;
        // Drops any queued message 2 on the player's handler while the thumb is held.
        player.handler.removeMessages(2);
        if (player.seekBarChangeListener != null) {
            player.seekBarChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        player.seeking = false;
        // The delay depends on whether the player is playing at the moment the touch ends.
        player.showFor(player.isPlaying() ? 3000 : 0);
        if (player.seekBarChangeListener != null) {
            player.seekBarChangeListener.onStopTrackingTouch(seekBar);
        }
    }
}

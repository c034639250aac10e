/*
 * Lets the user scrub a player's seek bar: touching it pins the controls on screen and pauses the
 * progress loop, dragging seeks and refreshes, and releasing restores normal timing.
 */
package app.player.listeners;

import android.widget.SeekBar;

import com.lanvolia.videoeditor.videocreator.module.player.VMVideoPlayer;

public class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final VMVideoPlayer player;
    public PlayerSeekBarListener(VMVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not made by the user are skipped, so setting progress from code does not seek.
        if (fromUser) {
            player.seekToPosition(progress);
            player.updateProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        player.showFor(0);
        player.seeking = true;
        // Dropping the pending update keeps the loop from moving the bar under the user's finger.
        player.handler.removeMessages(BaseMediaController.MSG_UPDATE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        player.seeking = false;
        player.showDefault();
    }
}

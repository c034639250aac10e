/*
 * Error listener for the volume dialog's player. It hands the failing player to a
 * PrepareErrorRunnable on the main thread, which releases the player and resets the dialog's
 * button.
 */
package app.merge.music.controls;

import app.audio.player.AudioVolumePlayer;
import app.core.storage.task.ThreadUtils;

public class PrepareErrorListener implements AudioVolumePlayer.ErrorListener {
    public final VolumeDialog dialog;

    public PrepareErrorListener(VolumeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onError(AudioVolumePlayer player, Exception e) {
        ThreadUtils.runOnMainThread(new PrepareErrorRunnable(this, player));
    }
}

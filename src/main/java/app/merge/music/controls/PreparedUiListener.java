/*
 * Completion listener for the volume dialog's player. When playback ends, it posts a
 * ResetPreviewRunnable to the main thread, which returns the negative button text to Preview.
 */
package app.merge.music.controls;

import app.audio.player.AudioVolumePlayer;
import app.core.storage.task.ThreadUtils;

public class PreparedUiListener implements AudioVolumePlayer.CompletionListener {
    public final VolumeDialog dialog;

    public PreparedUiListener(VolumeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCompletion(AudioVolumePlayer player) {
        ThreadUtils.runOnMainThread(new ResetPreviewRunnable(this));
    }
}

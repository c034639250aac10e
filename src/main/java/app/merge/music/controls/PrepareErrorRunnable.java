/*
 * Reacts on the main thread to a volume dialog playback error: it releases the player, shows a
 * short error toast, and sets the dialog's negative button text back to Preview.
 */
package app.merge.music.controls;

import app.audio.player.AudioVolumePlayer;
import app.media.bytes.MediaUtils;

import com.lanvolia.videoeditor.videocreator.R;

public class PrepareErrorRunnable implements Runnable {
    public final PrepareErrorListener owner;
    public final AudioVolumePlayer player;

    public PrepareErrorRunnable(PrepareErrorListener owner, AudioVolumePlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public void run() {
        player.release();
        MediaUtils.showShortToast(R.string.vids_play_audio_error);
        owner.dialog.setNegativeButtonText(R.string.vids_common_preview);
    }
}

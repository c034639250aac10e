/*
 * Negative button of the volume dialog, which toggles the preview. When the player is stopped, it
 * sets the label to Stop, seeks to 0 and starts; when it is playing, it restores Preview and
 * pauses.
 */
package app.merge.music.controls;

import android.content.DialogInterface;

import com.lanvolia.videoeditor.videocreator.R;

public class PreviewClickListener implements DialogInterface.OnClickListener {
    public final VolumeDialog dialog;

    public PreviewClickListener(VolumeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        // The choice follows player.isPlaying, not the button label, so the two stay consistent
        // only through the completion and error runnables.
        if (!VolumeDialog.getPlayer(dialog).isPlaying()) {
            dialog.setNegativeButtonText(R.string.vids_common_stop);
            VolumeDialog.getPlayer(dialog).seek(0L);
            VolumeDialog.getPlayer(dialog).start();
        } else {
            dialog.setNegativeButtonText(R.string.vids_common_preview);
            VolumeDialog.getPlayer(dialog).pause();
        }
    }
}

/*
 * Cleans up when the volume dialog closes by any route, including confirm, cancel and a touch
 * outside. It releases the player, then calls onDialogDismissed on the callback, cast to
 * MergeAudioListener, when a callback is set.
 */
package app.merge.music.controls;

import android.content.DialogInterface;

import app.editor.export.MergeAudioListener;

public class VolumeDismissListener implements DialogInterface.OnDismissListener {
    public final VolumeDialog dialog;

    public VolumeDismissListener(VolumeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog1) {
        VolumeDialog.getPlayer(dialog).release();
        if (VolumeDialog.getCallback(dialog) != null) {
            ((MergeAudioListener) VolumeDialog.getCallback(dialog)).onDialogDismissed();
        }
    }
}

/*
 * Confirm button of the volume dialog. It stores the slider value as the dialog volume, applies it
 * to the activity behind the callback, logs a merge_volume_confirm click, and dismisses the
 * dialog. Dismiss runs even without a callback, and it triggers the player release in
 * VolumeDismissListener.
 */
package app.merge.music.controls;

import android.content.DialogInterface;
import android.os.Bundle;

import app.editor.export.MergeAudioListener;
import app.media.bytes.MediaUtils;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

public class VolumeConfirmListener implements DialogInterface.OnClickListener {
    public final VolumeDialog dialog;

    public VolumeConfirmListener(VolumeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        // Progress 0..200 maps to 0..2, so 75 gives 0.75; this value is passed to applyVolume
        // without halving.
        VolumeDialog.setVolume(dialog, VolumeDialog.getSeekBar(dialog).getProgress() / 100f);
        if (VolumeDialog.getCallback(dialog) != null) {
            VolumeDialog.VolumeDialogCallback callback = VolumeDialog.getCallback(dialog);
            float volume = VolumeDialog.getVolume(dialog);
            // The callback must be a MergeAudioListener; its activity receives the volume.
            MergeVideoAndImageActivity.applyVolume(((MergeAudioListener) callback).activity, volume);
            Bundle args = new Bundle();
            args.putString("page", "merge_video_image");
            args.putString("btn", "merge_volume_confirm");
            MediaUtils.reportEvent("click", args);

        }
        dialog.dismiss();
    }
}

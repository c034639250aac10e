/*
 * Applies every slider change to the dialog's player at once, without checking fromUser, mapping
 * progress 0..200 to 0..2, so 50 gives 0.5. The dialog's stored volume changes only on confirm.
 */
package app.merge.music.controls;

import android.widget.SeekBar;

public class VolumeDialogSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final VolumeDialog dialog;

    public VolumeDialogSeekListener(VolumeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        VolumeDialog.getPlayer(dialog).setVolume(progress / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

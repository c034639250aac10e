/*
 * Updates the current-speed label as the seek bar moves, converting progress through the dialog's
 * mapping with two decimals; for example, progress 75 shows as 1.50x.
 */
package merge.speed;

import android.widget.SeekBar;

public class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final SpeedDialog dialog;

    public SpeedSeekListener(SpeedDialog dialog) { this.dialog = dialog; }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dialog.currentSpeedText.setText(
                String.format("%.2fx", dialog.progressToSpeed(progress))
        );
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}

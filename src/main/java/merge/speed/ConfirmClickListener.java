/*
 * Checks the picked time range when confirm is pressed. It hands the speed and range to the
 * listener and closes the dialog only when the range passes both checks.
 */
package merge.speed;

import app.media.bytes.MediaUtils;

import android.view.View;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

public class ConfirmClickListener implements View.OnClickListener {

    public final SpeedDialog dialog;

    public ConfirmClickListener(SpeedDialog dialog) { this.dialog = dialog; }

    @Override
    public void onClick(View v) {
        float speed = dialog.progressToSpeed(dialog.speedSeekBar.getProgress());
        long startTime = dialog.startPicker.getTime();
        long endTime = dialog.endPicker.getTime();
        // An end at or before the start is refused with a toast, and the dialog stays open.
        if (startTime >= endTime) {
            MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_subtitles_time_warn);
            return;
        }
        // Ranges shorter than 1000 are refused too; for example, start 2000 and end 2800 stops
        // here.
        if (startTime + 1000 > endTime) {
            MediaUtils.showLongToast(
                    VidsMakerApplication.appContext,
                    R.string.vids_subtitle_duration_limit_prompt
            );
            return;
        }
        if (dialog.listener != null) {
            dialog.listener.onConfirm(speed, startTime, endTime);
        }
        dialog.dialog.dismiss();
    }
}

/*
 * Builds the speed dialog from its layout: two time pickers for the range, a 0–100 seek bar mapped
 * piecewise onto 0.25x–2x, and cancel and confirm buttons. The buttons' click listeners read this
 * object's public fields. The owner sets listener and dismissOnConfirm after construction. The
 * cancel listener registered here forwards cancels to onCancel.
 */
package merge.speed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dialog.CustomDialog;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.TimePickerView;

public class SpeedDialog {
    private static final float MIN_SPEED = 0.25F;
    private static final float MAX_SPEED = 2F;

    public TimePickerView startPicker;
    public TimePickerView endPicker;

    public TextView title;
    public SeekBar speedSeekBar;
    public TextView currentSpeedText;
    public TextView cancelButton;
    public CustomDialog dialog;

    public SpeedDialogListener listener;

    /**
     * When true, the cancel button dismisses and triggers onDismiss instead of cancelling.
     */
    public boolean dismissOnConfirm = false;

    public SpeedDialog(Context context) {
        dialog = new CustomDialog(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context.getApplicationContext());
        View rootView = layoutInflater.inflate(R.layout.vids_video_edit_speed_dialog, null);
        dialog.setCustomView(rootView);

        title = rootView.findViewById(R.id.vids_speed_dialog_title);
        title.setText(R.string.vids_edit_change_speed);

        startPicker = rootView.findViewById(R.id.start_time_picker);
        endPicker = rootView.findViewById(R.id.end_time_picker);

        cancelButton = rootView.findViewById(R.id.neg_btn);
        cancelButton.setText(R.string.vids_common_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        View confirmButton = rootView.findViewById(R.id.pos_btn);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        TextView minText = rootView.findViewById(R.id.min_speed);
        minText.setText(String.format("%.2fx", MIN_SPEED));
        TextView maxText = rootView.findViewById(R.id.max_speed);
        maxText.setText(String.format("%.2fx", MAX_SPEED));
        currentSpeedText = rootView.findViewById(R.id.cur_speed);

        speedSeekBar = rootView.findViewById(R.id.speed_seek_bar);
        speedSeekBar.setMax(100);
        // Starts at progress 50, which maps to 1x.
        speedSeekBar.setProgress(speedToProgress(1));
        speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekListener(this));

        dialog.setCloseButtonVisible(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(
                dialog -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
        );

        Resources resources = context.getResources();
        int pickerWidth = resources.getDimensionPixelSize(R.dimen.vids_caption_time_pick_width);
        int pickerMargin = resources.getDimensionPixelSize(R.dimen.vids_caption_time_pick_margin);
        int dialogPadding = resources.getDimensionPixelSize(R.dimen.vids_dialog_padding);
        // Wide enough for four picker widths, three margins between them and padding on both
        // sides.
        int dialogWidth = dialogPadding * 2 + pickerWidth * 4 + pickerMargin * 3;
        dialog.setWidth(dialogWidth);
    }

    /**
     * Maps 0.25x..1x onto the first half of the bar and 1x..2x onto the second half.
     */
    public final int speedToProgress(float speed) {
        speed = Math.max(Math.min(MAX_SPEED, speed), MIN_SPEED);

        if (speed == 1) {
            return 50;
        }

        if (speed < 1) {
            // Below 1x this is the line through (0.25, 0) and (1, 50); for example, 0.5x gives
            // (0.333 - 0.167) * 100, which the cast truncates to 16.
            float b = -MIN_SPEED * 2 / 3F;
            return (int) ((speed * 2 / 3F + b) * 100);
        } else {
            // Above 1x, progress is speed times 50, so 2x gives 100 and 1.5x gives 75.
            return (int) (speed * 50);
        }
    }

    /**
     * Inverse of speedToProgress after clamping progress to 0..100. Below the middle, speed is 1.5
     * * ratio + 0.25; above it, speed is 2 * ratio. So progress 20 gives 0.55x and 75 gives 1.5x.
     */
    public final float progressToSpeed(int progress) {
        float ratio = Math.max(Math.min(100, progress), 0) / 100F;
        if (ratio == 0.5F) {
            return 1F;
        }
        if (ratio < 0.5F) {
            float k = 1.5F;
            float b = MIN_SPEED;
            return k * ratio + b;
        } else {
            float k = 2F;
            float b = 0F;
            return k * ratio + b;
        }
    }

    /**
     * onConfirm gets the chosen speed and a range that is at least 1000 long. onDismiss comes from
     * the cancel button in dismiss mode, and onCancel from a dialog cancel.
     */
    public interface SpeedDialogListener {
        void onConfirm(float speed, long startTime, long endTime);
        void onDismiss();
        void onCancel();
    }

}

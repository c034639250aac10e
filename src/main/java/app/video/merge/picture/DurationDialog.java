/*
 * Builds a dialog with a start and an end time picker for choosing a picture's display range.
 * Confirming checks that the range is valid. If a listener is set, it writes the range to the
 * picture's segment on the tool view's multi-track bar, deselects that segment, reactivates the
 * presenter and reports a click event, then dismisses. Any dismissal without a valid confirm,
 * whether by cancel or an outside touch, calls the listener's onDialogDismissed.
 */
package app.video.merge.picture;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.dialog.CustomDialog;
import app.media.bytes.MediaUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.TimePickerView;

public class DurationDialog {

    public TimePickerView startPicker;
    public TimePickerView endPicker;
    public boolean confirmed;
    public CustomDialog dialog;

    public Listener listener;

    public DurationDialog(Context context) {
        dialog = new CustomDialog(context);
        View view = LayoutInflater.from(context.getApplicationContext())
                .inflate(R.layout.vids_picture_display_duration_edit_dialog, null);
        dialog.setCustomView(view);

        startPicker = view.findViewById(R.id.start_time_picker);
        endPicker = view.findViewById(R.id.end_time_picker);
        // add click listener
        view.findViewById(R.id.neg_btn).setOnClickListener((v) -> dialog.dismiss());
        view.findViewById(R.id.pos_btn)
                .setOnClickListener((v) -> {
                    // apply the chosen time range
                    long start = startPicker.getTime();
                    long end = endPicker.getTime();
                    // An empty or reversed range is rejected first: start 3000 and end 3000 show
                    // the time warning and keep the dialog open.
                    if (start >= end) {
                        MediaUtils.showLongToast(
                                VidsMakerApplication.appContext,
                                R.string.vids_subtitles_time_warn);
                        return;
                    }
                    // the picture must be shown for at least one second
                    if (start + 1000 > end) {
                        MediaUtils.showLongToast(
                                VidsMakerApplication.appContext,
                                R.string.vids_subtitle_duration_limit_prompt);
                        return;
                    }
                    // This is set before dismiss() so that the dismiss listener skips
                    // onDialogDismissed for a confirmed range.
                    confirmed = true;
                    if (listener != null) {
                        // The listener must be a DurationDialogListener; any other Listener
                        // implementation would throw ClassCastException here.
                        DurationDialogListener callback = (DurationDialogListener) listener;
                        // set the new time range of the picture's segment, then deselect it
                        PictureToolView.getMultiTrackBar(callback.presenter)
                                .updateSegmentRange(callback.pictureId, start, end);
                        PictureToolView.getMultiTrackBar(callback.presenter)
                                .setSegmentSelected(callback.pictureId, false);
                        callback.presenter.setActive(true);
                        Bundle args = new Bundle();
                        args.putString("page", "merge_edit_picture_dialog");
                        args.putString("btn", "confirm");
                        MediaUtils.reportEvent("click", args);
                    }
                    dialog.dismiss();
                });
        dialog.setCloseButtonVisible(false);
        // An outside touch dismisses the dialog like cancel and takes the same onDialogDismissed
        // path.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(
                d -> {
                    if (!confirmed) {
                        if (listener != null) {
                            ((DurationDialogListener) listener).onDialogDismissed();
                        }
                    }
                });
        dialog.setTitle(R.string.vids_picture_display_duration_dialog_title);

        int width = context.getResources().getDimensionPixelSize(R.dimen.vids_caption_time_pick_width);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.vids_caption_time_pick_margin);
        // With width 100, margin 10 and padding 20 pixels, the dialog becomes 400 + 30 + 40 = 470
        // pixels wide.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.vids_dialog_padding);
        // dialog width = width * 4 + margin * 3 + padding * 2
        dialog.setWidth(width * 4 + margin * 3 + padding * 2);
    }

    public interface Listener {}
}

/*
 * A panel for editing how long one clip is shown. bind keeps the given timeline and clip, works on
 * copies of both, and previews the working clip alone in a one-clip timeline. Through
 * SeekBarListener, the seek bar writes the new duration into workingClip. Closing compares the
 * source clip with the working clip and offers to save when they differ. Saving passes
 * workingTimeline and workingClip to the callback, optionally setting the duration of every image
 * clip, and then ends editing in the activity. bind must run before the buttons, the seek bar or
 * hide are used, because they all read the working copies.
 */
package app.merge.image.tools;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.editor.export.MergeEventTracker;
import app.editor.export.MergeImageDurationListener;
import app.editor.export.PendingMergeAction;
import app.editor.preview.MergePlayerView;
import app.editor.preview.PlayerHelper;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.Collections;

public class ImageToolsView extends ConstraintLayout implements MergePlayerView, View.OnClickListener {
    public Context context;

    public MergeMediaPlayer player;
    public ImageToolsCallback callback;

    public Timeline timeline;
    public PendingMergeAction exporter;
    public Timeline workingTimeline;
    public Clip sourceClip;
    public Clip workingClip;

    public ImageView closeButton;
    public ImageView confirmButton;
    public TextView durationText;
    public SeekBar seekBar;
    public CheckBox applyAllCheckBox;
    public View checkboxView;

    public ImageToolsView(Context context) {
        super(context, null, 0);

        this.context = context;
        inflate(this.context, R.layout.vids_merge_image_tools_layout, this);

        closeButton = findViewById(R.id.merge_image_close);
        closeButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.merge_image_confirm);
        confirmButton.setOnClickListener(this);
        durationText = findViewById(R.id.merge_image_cur_duration);
        seekBar = findViewById(R.id.merge_image_seek_bar);
        // With a maximum of 99 there are 100 steps, and SeekBarListener maps progress p to (p + 1)
        // / 10 seconds, so the range is 0.1 s to 10.0 s.
        seekBar.setMax(99);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        checkboxView = findViewById(R.id.merge_image_checkbox_view);
        applyAllCheckBox = findViewById(R.id.merge_image_checkbox);
    }

    public void bind(MergeMediaPlayer player, Timeline timeline, Clip clip, PendingMergeAction exporter) {
        this.timeline = timeline;
        // Edits go only to the copies made here. sourceClip is kept untouched so confirmClose can
        // detect unsaved changes.
        this.workingTimeline = this.timeline.copy();
        this.sourceClip = clip;
        this.workingClip = sourceClip.copy();
        this.player = player;

        Timeline pendingTimeline = new Timeline();
        pendingTimeline.focus.copyFrom(workingTimeline.focus);
        // The preview timeline holds just the working clip, with focus copied from
        // workingTimeline.
        pendingTimeline.clips = Collections.singletonList(workingClip);
        // Timeline mode 0 is used, and the render mode is 4 for edge clips and 5 for all others.
        setPlayer(player, 0, clip.isEdgeClip() ? 4 : 5, pendingTimeline);

        this.exporter = exporter;

        // Inverts the listener's mapping. For example, 2500 ms gives 2.5 * 10 - 1 = 24, and the
        // listener turns 24 back into 2.5 s.
        int value = (int)(workingClip.duration / 1000f * 10 - 1);
        seekBar.setProgress(value);

        // Apply-to-all is reset on every bind, so it never carries over from a previous clip.
        applyAllCheckBox.setChecked(false);

        if (clip.isEdgeClip()) {
            // Edge clips get no apply-to-all choice, and saveAndClose never applies their duration
            // to other clips.
            checkboxView.setVisibility(GONE);
        }
    }

    @Override
    public void hide() {
        // Builds the result from a copy of workingTimeline. With apply-to-all checked and an image
        // clip, every image clip gets the working duration. Otherwise only the working clip is
        // replaced through updateClip.
        Timeline resultTimeline = workingTimeline.copy();
        if (applyAllCheckBox.isChecked() && workingClip.isImage()) {
            for (Clip clip : resultTimeline.clips) {
                if (clip.isImage()) {
                    clip.duration = workingClip.duration;
                }
            }
        } else {
            resultTimeline.updateClip(workingClip);
        }

        // The output label tells edge-clip edits from image-duration edits, matching the names
        // used for event reporting.
        exporter.outputName = workingClip.isEdgeClip() ? "function_inoutro_duration" : "function_image_duration";
        // This view is passed as the third argument before runPending executes the prepared
        // action.
        exporter.preparePending(resultTimeline, 0, 0, this);
        exporter.runPending();
    }

    public final void closeEditor() {
        if (callback != null) {
            // The callback must be a MergeImageDurationListener, because it is cast to one to
            // reach its activity. Without a callback nothing happens.
            MergeVideoAndImageActivity.finishEditing(((MergeImageDurationListener)callback).activity);
        }
    }

    public final void confirmClose() {
        // Only an edited clip triggers the save prompt. An unchanged clip closes at once.
        if (!ClipUtils.isEqual(sourceClip, workingClip)) {
            CustomDialog customDialog = new CustomDialog(context);
            customDialog.setTitleVisible(false);
            customDialog.setCloseButtonVisible(false);
            View alertDialogView = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
            TextView dialogTextView = (TextView) CommonUtils.setVisibilityAndFind(alertDialogView, R.id.emoji_title, View.GONE, R.id.emoji_message);
            dialogTextView.setText(R.string.vids_cut_save_query);
            customDialog.setCustomView(alertDialogView);
            customDialog.setPositiveButton(R.string.vids_common_save, (dialog, which) -> {
                dialog.dismiss();
                saveAndClose();
                MergeEventTracker.reportBackDialogConfirm(sourceClip.isEdgeClip() ? "function_inoutro_duration" : "function_image_duration");
            });
            customDialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (dialog, which) -> {
                dialog.dismiss();
                // Giving up closes without calling the callback, so the working copies are
                // discarded.
                closeEditor();
            });
            // Tapping outside dismisses the dialog without either action, leaving the editor open
            // and nothing saved.
            customDialog.setCanceledOnTouchOutside(true);
            customDialog.show();

            MergeEventTracker.reportBackDialogShow(sourceClip.isEdgeClip() ? "function_inoutro_duration" : "function_image_duration");
        } else {
            closeEditor();
        }
    }

    public final void saveAndClose() {
        // Edge clips always report applyToAll as false, whatever the checkbox shows.
        if (workingClip.isEdgeClip()) {
            if (callback != null) {
                ((MergeImageDurationListener) callback).onImageDurationConfirmed(workingTimeline, workingClip, false);
            }
        } else {
            if (callback != null) {
                boolean isApplyAll = applyAllCheckBox.isChecked();
                if (isApplyAll) {
                    // Apply-to-all changes workingTimeline in place before the callback receives
                    // it.
                    for (Clip clip : workingTimeline.clips) {
                        if (clip.isImage()) {
                            clip.duration = workingClip.duration;
                        }
                    }
                }
                ((MergeImageDurationListener) callback).onImageDurationConfirmed(workingTimeline, workingClip, isApplyAll);
            }
        }
        // Runs even without a callback, but closeEditor then does nothing.
        closeEditor();
    }

    @Override
    public void setPlayer(MergeMediaPlayer player, int timelineMode, int renderMode, Timeline timeline) {
        PlayerHelper.setupPlayer(this, player, timelineMode, renderMode, timeline);
    }

    @Override
    public void setItem(Clip clip) {
        PlayerHelper.setItem(this, clip);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setActive(boolean active) {
        PlayerHelper.setActive(this, active);
    }

    @Override
    public void release() {
        PlayerHelper.clearPlayer(this);
    }

    @Override
    public void reset() {
        // Reset goes through the unsaved-change prompt, while stop saves without asking.
        confirmClose();
    }

    @Override
    public void resume() {
        PlayerHelper.onResume(this);
    }

    @Override
    public void pause() {
        PlayerHelper.onStop(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        saveAndClose();
    }

    @Override
    public void setPageIndex(int pageIndex) {
        PlayerHelper.seekTo(this, pageIndex);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        PlayerHelper.handleActivityResult(this, requestCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            confirmClose();
        } else if (v == confirmButton) {
            saveAndClose();
        }
    }

    public interface ImageToolsCallback {
        void onImageDurationConfirmed(Timeline timeline, Clip clip, boolean applyToAll);
    }

    public void setCallback(ImageToolsCallback callback) {
        this.callback = callback;
    }

	/**
	 * These static accessors are how SeekBarListener reaches the view's duration text, working
	 * clip and player.
	 */
	public static TextView getDurationText(ImageToolsView imageToolsView) {
		return imageToolsView.durationText;
	}

	public static Clip getEditClip(ImageToolsView imageToolsView) {
		return imageToolsView.workingClip;
	}

    public static MergeMediaPlayer getPlayer(ImageToolsView imageToolsView) {
        return imageToolsView.player;
    }
}

/*
 * Edits the range of one clip, either as a plain trim or as a removed middle, chosen by tab. bind
 * copies the clip and timeline, previews the copy on its own, and selects the tab that matches the
 * clip's mode, which sets up the range bar. It also grabs thumbnails on a background thread.
 * Moving the cursors writes straight into the copy's range through RangeSeekListener. Confirm
 * reports the click, checks the kept length and commits the copy into the activity's timeline.
 * Close asks whether to save only when the copy differs from the clip that was bound.
 */
package app.ui.merge.trim;

import app.core.storage.task.ThreadUtils;
import app.editor.export.MergeEventTracker;
import app.editor.export.PendingMergeAction;
import app.editor.export.MergeTemplateListener;
import app.editor.preview.MergePlayerView;
import app.editor.preview.PlayerHelper;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.model.merge.trim.TrimRange;
import app.dialog.CustomDialog;
import app.video.media.ThumbnailGrabber;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.base.ui.VMTabLayout;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBar;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.io.IOException;
import java.util.Collections;

public class TrimToolView extends ConstraintLayout implements View.OnClickListener, MergePlayerView {

    public RangeSeekBar rangeBar;
    public ImageView closeButton;
    public ImageView confirmButton;
    public VMTabLayout tabLayout;

    public Timeline timeline;
    public Clip clip;
    /**
     * Player status saved when a cursor drag starts, or -1 when idle.
     */
    public int activeMode = -1;
    /**
     * Pixel limit passed to the thumbnail grabber.
     */
    public int minWidth;
    public Callback callback;

    public PendingMergeAction editor;
    public ThumbnailGrabber frameExtractor;

    public Context context;
    public MergeMediaPlayer player;
    /**
     * The clip as passed to bind, kept for comparison in confirmClose; clip is the working copy
     * that gets edited.
     */
    public Clip originalClip;

    public TrimToolView(Context context) {
        super(context, null, 0);
        this.context = context;
        inflate(this.context, R.layout.vids_merge_trim_tool_layout, this);

        closeButton = findViewById(R.id.merge_trim_close);
        closeButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.merge_trim_confirm);
        confirmButton.setOnClickListener(this);

        rangeBar = findViewById(R.id.merge_trim_tools_seek_bar);
        rangeBar.addRangeListener(new RangeSeekListener(this));
        // Runs when cursor interaction ends. Rendering restarts only if the status saved at drag
        // start was 2. The saved status is then cleared so the next drag saves a fresh one.
        rangeBar.setInteraction(() -> {
            if (activeMode == 2) {
                player.startRender();
            }
            activeMode = -1;
        });

        minWidth = getResources().getDimensionPixelOffset(R.dimen.vids_trim_snippet_min_side_max_width);

        tabLayout = findViewById(R.id.merge_trim_tab_layout);
        // Tab 0 is trim and tab 1 is remove middle; bind, save and TabSelectListener rely on these
        // positions.
        for (int i = 0; i < 2; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(i == 0 ? R.string.vids_common_trim : R.string.vids_remove_middle);
            tabLayout.addTab(tab);
        }
        // Added after the tabs exist, so building them does not call setMode while clip is still
        // null.
        tabLayout.addOnTabSelectedListener(new TabSelectListener(this));
    }

    /**
     * Mode 1 is used by the trim tab, mode 0 by the remove-middle tab.
     */
    private void setMode(int mode) {
        // Rebuilds the bar from the working clip: the maximum is the clip's full duration and the
        // cursors go to its current range. A mode other than 0 or 1 leaves range.mode unchanged.
        rangeBar.setMaskMode(mode);
        rangeBar.setMax((int) clip.duration);
        rangeBar.setPendingValues((int) clip.range.start, (int) clip.range.end);
        if (mode == 1) {
            clip.range.mode = TrimRange.COMMON;
        } else if (mode == 0) {
            clip.range.mode = TrimRange.REMOVE_MIDDLE;
        }
    }

    public static void applyMode(TrimToolView view, int mode) {
        view.setMode(mode);
    }

    /**
     * Prepares the tool for one clip; a null clip returns with nothing set.
     */
    public void bind(MergeMediaPlayer player, Timeline tl, Clip clip, PendingMergeAction editor) {
        if (clip == null) {
            return;
        }

        this.player = player;
        this.originalClip = clip;
        // The bar edits this copy, and the tab selection below calls setMode on it, so it must be
        // assigned first.
        this.clip = clip.copy();
        this.timeline = tl.copy();

        // One-clip preview timeline that keeps the original focus.
        Timeline pendingTimeline = new Timeline();
        pendingTimeline.focus.copyFrom(this.timeline.focus);
        pendingTimeline.clips = Collections.singletonList(this.clip);

        setPlayer(player, 2, 5, pendingTimeline);
        // Only a plain trim starts the preview at the range start.
        if (this.clip.range.mode == TrimRange.COMMON) {
            player.seekTo((int) this.clip.range.start);
        }

        this.editor = editor;
        TabLayout.Tab defaultTab = null;
        // Selects the tab that matches the clip's mode. Selecting a tab that is already selected
        // still reaches setMode through onTabReselected, so the bar is set up from this clip
        // either way.
        if (this.clip.range.mode == TrimRange.REMOVE_MIDDLE) {
            if (tabLayout != null) {
                defaultTab = tabLayout.getTabAt(1);
            }
        } else {
            if (tabLayout != null) {
                defaultTab = tabLayout.getTabAt(0);

                if (defaultTab != null) {
                    MergeEventTracker.reportTrimShow();
                }
            }
        }
        if (defaultTab != null) {
            defaultTab.select();
        }

        // The grabber is reused across binds and released when the view is detached.
        if (frameExtractor == null) {
            frameExtractor = new ThumbnailGrabber();
        }

        // Thumbnails are grabbed off the main thread, and each bitmap is posted back to the bar on
        // the main thread. If setSource throws, the exception is swallowed and the loop still
        // runs.
        ThreadUtils.execute(() -> {
            try {
                frameExtractor.setGrabMaxSmallWidth(minWidth);
                frameExtractor.setSource(this.clip.source);
            } catch (IOException e) {
                // Do nothing
            }

            // The step is a tenth of the span: a duration of 8000 gives 8,000,000 and a step of
            // 800,000, so frames are taken at 0 through 7,200,000, ten thumbnails in all.
            long thumbnailDuration = 1000 * ClipUtils.getDuration(2, this.clip);
            for (long i = 0; i < thumbnailDuration; i += thumbnailDuration / 10) {
                Bitmap bitmap = frameExtractor.getThumbnailAt(i, false);
                ThreadUtils.runOnMainThread(() -> rangeBar.addThumbnail(bitmap));
            }
        });
    }

    /**
     * Writes the working clip into the copied timeline and previews it through the pending editor
     * under the name function_trim; the activity's timeline is left unchanged.
     */
    @Override
    public void hide() {
        //update pending timeline.
        timeline.updateClip(clip);

        editor.outputName = "function_trim";
        editor.preparePending(timeline, 0, 0, this);
        editor.runPending();
    }

    public interface Callback {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Closes the function panel; the callback must be a MergeTemplateListener or the cast throws.
     */
    public final void dismiss() {
        if (callback != null) {
            MergeVideoAndImageActivity.closeFunctionPanel(((MergeTemplateListener) callback).activity);
        }
    }

    /**
     * Shows the save prompt only when ClipUtils.isEqual finds that the working copy differs from
     * the bound clip. Save goes through the length check before committing; give up just closes.
     */
    public final void confirmClose() {
        boolean clipChanged = !ClipUtils.isEqual(originalClip, clip);
        if (clipChanged) {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitleVisible(false);
            dialog.setCloseButtonVisible(false);
            View customView = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
            ((TextView) CommonUtils.setVisibilityAndFind(customView, R.id.emoji_title, View.GONE,
                    R.id.emoji_message))
                    .setText(R.string.vids_cut_save_query);
            dialog.setCustomView(customView);
            dialog.setPositiveButton(R.string.vids_common_save, (dialogInterface, which) -> {
                dialogInterface.dismiss();
                save();
                MergeEventTracker.reportBackDialogConfirm("function_trim");
            });
            dialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (dialogInterface, which) -> {
                dialogInterface.dismiss();
                dismiss();
            });
            CommonUtils.showDialog(dialog, true, "function_trim");
        } else {
            dismiss();
        }
    }

    /**
     * In remove-middle mode, the kept length is the full duration minus the cut span, and it must
     * be at least 1000. For example, max 10000 with cursors at 3000 and 7500 keeps 5500 and
     * commits, while cursors at 500 and 9800 keep 700 and show a toast. A plain trim always
     * commits.
     */
    public final void save() {
        int duration = rangeBar.getMax();
        int leftCursor = rangeBar.getLeftCursorValue();
        int rightCursor = rangeBar.getRightCursorValue();
        boolean removeMiddle = tabLayout.getSelectedTabPosition() == 1;
        boolean isValidTime = !removeMiddle || (duration - rightCursor + leftCursor) >= 1000;
        if (isValidTime) {
            commit();
        } else {
            MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_subtitle_duration_limit_prompt);
        }
    }

    /**
     * Copies the working clip into the activity's timeline, then normalizes and refreshes it, but
     * only when the activity has a selected clip. The panel closes in every case.
     */
    public final void commit() {
        if (callback != null) {
            MergeTemplateListener trimCallback = (MergeTemplateListener) callback;
            if (MergeVideoAndImageActivity.getSelectedClip(trimCallback.activity) != null) {
                MergeVideoAndImageActivity.getTimeline(trimCallback.activity).updateClip(clip);
                ClipUtils.normalize(MergeVideoAndImageActivity.getTimeline(trimCallback.activity));
                ClipUtils.refresh(MergeVideoAndImageActivity.getTimeline(trimCallback.activity));
            }
        }
        dismiss();
    }

    /**
     * Reports the confirm click with the kept length. For a video of 10000 with range 2000–6000,
     * remove middle reports 6000 and trim reports 4000. A clip that is not a video reports 0 as a
     * trim.
     */
    public final void trackConfirm() {
        long duration = 0;
        String type = "trim";
        if (clip.range != null && clip.isVideo()) {
            if (clip.range.mode == TrimRange.REMOVE_MIDDLE) {
                duration = clip.duration - clip.range.end + clip.range.start;
                type = "remove_middle";
            } else if (clip.range.mode == TrimRange.COMMON) {
                duration = clip.range.end - clip.range.start;
            }
        }
        Bundle bundle = CommonUtils.bundleOf("page", "merge_function_trim_page", "btn", "confirm");
        bundle.putLong("duration", duration);
        bundle.putString("function", type);
        MediaUtils.reportEvent("click", bundle);
    }

    @Override
    public void onActivityResult(int requestCode, Intent extra) {
        PlayerHelper.handleActivityResult(this, requestCode, extra);
    }

    @Override
    public void setItem(Clip item) {
        PlayerHelper.setItem(this, item);
    }

    /**
     * Releases the grabber and clears the thumbnails when the view leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (frameExtractor != null) {
            frameExtractor.release();
        }
        if (rangeBar != null) {
            rangeBar.clearThumbnails();
        }
    }

    @Override
    public void setPlayer(MergeMediaPlayer player, int timelineMode, int renderMode, Timeline timeline) {
        PlayerHelper.setupPlayer(this, player, timelineMode, renderMode, timeline);
    }

    @Override
    public void setActive(boolean active) {
        PlayerHelper.setActive(this, active);
    }

    @Override
    public void setPageIndex(int pageIndex) {
        PlayerHelper.seekTo(this, pageIndex);
    }

    @Override
    public void release() {
        PlayerHelper.clearPlayer(this);
    }

    /**
     * start reports the click, stop commits without the length check that save applies, and reset
     * goes through the save prompt.
     */
    @Override
    public void start() {
        trackConfirm();
    }

    @Override
    public void stop() {
        commit();
    }

    @Override
    public void reset() {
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
    public View getView() {
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            confirmClose();
        } else if (v == confirmButton) {
            // Reports before saving, so a click whose length is rejected is still counted.
            trackConfirm();
            save();
        }
    }
}

/*
 * Implements a panel that puts a frame overlay on a clip of the merge project. setData must run
 * first: it keeps the original timeline and clip, makes working copies, and builds a one-clip
 * preview timeline that it hands to the player. Tapping a grid item sets or clears the overlay on
 * the working clip and reloads the preview. Confirm reports a click event, then writes the overlay
 * back through the merge controller, either to that clip or, with select-all checked, to every
 * non-edge clip. Close asks whether to save when the copies differ from the originals.
 */
package app.merge.frame;

import android.support.v4.app.FragmentActivity;
import app.dialog.CustomDialog;
import app.editor.export.MergeEventTracker;
import app.editor.export.MergeFunctionListener;
import app.editor.export.PendingMergeAction;
import app.editor.preview.MergePlayerView;
import app.editor.preview.PlayerHelper;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.merge.timeline.state.TrackState;
import app.util.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameToolView extends ConstraintLayout implements View.OnClickListener, MergePlayerView {

    private static final String TAG = "FrameToolView";

    public LayoutInflater layoutInflater;
    public Context context;

    public MergeMediaPlayer mediaPlayer;

    /**
     * Timeline given to setData. It is not modified here, so onCloseClicked compares against it to
     * detect edits.
     */
    public Timeline originalClipList;
    /**
     * Working copy of the timeline. It only gets overlays in applyAndFinish, when select-all is
     * checked.
     */
    public Timeline clipList;
    public Clip originalClip;
    /**
     * Working copy of the selected clip; the grid edits its overlay. It is also the only clip in
     * previewList, so the preview and the highlighted frame stay in step.
     */
    public Clip appliedClip;
    public Timeline previewList;

    public Callback callback;

    /**
     * Pending merge action that hide passes the edited timeline to. When null, hide does nothing.
     */
    public PendingMergeAction analytics;

    public View retryRefreshView;
    public View confirmView;
    public View closeView;
    public CheckBox selectAllCheckBox;

    public RecyclerView frameRecyclerView;
    public RecyclerView.Adapter adapter;

    /**
     * Grid items. The adapter reads size and entries directly from this list, so any change needs
     * an adapter refresh.
     */
    public List<FrameItem> frames = new ArrayList<>();

    public FrameToolView(Context context) {
        super(context);

        this.context = context;

        // Inflates the panel layout into this view itself, so the findViewById calls below resolve
        // against it.
        inflate(context, R.layout.vids_merge_frame_tool_layout, this);

        View loadingView = findViewById(R.id.merge_frame_area_loading_and_failed);

        View topView = findViewById(R.id.merge_frame_area_top);
        View bottomView = findViewById(R.id.merge_frame_checkbox_view);

        View progressBar = findViewById(R.id.merge_frame_area_loading);
        View retryView = findViewById(R.id.merge_frame_area_retry_view);
        retryRefreshView = findViewById(R.id.merge_frame_area_retry_refresh);
        retryRefreshView.setOnClickListener(this);

        confirmView = findViewById(R.id.merge_frame_confirm);
        confirmView.setOnClickListener(this);

        closeView = findViewById(R.id.merge_frame_close);
        closeView.setOnClickListener(this);

        selectAllCheckBox = (CheckBox) findViewById(R.id.merge_frame_selectall_checkbox);

        frameRecyclerView = (RecyclerView) findViewById(R.id.merge_frame_recyclerview);
        adapter = new FrameAdapter(this, context);
        frameRecyclerView.setAdapter(adapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        frameRecyclerView.setLayoutManager(gridLayoutManager);
    }

    public void setData(MergeMediaPlayer player, Timeline originalClipList, Clip selectedClip, PendingMergeAction analytics) {
        // A null clip returns before anything is stored. Later calls then use fields from an
        // earlier setData, or nulls.
        if (selectedClip == null) return;
        mediaPlayer = player;

        this.originalClipList = originalClipList;
        this.originalClip = selectedClip;

        clipList = originalClipList.copy();
        appliedClip = selectedClip.copy();
        previewList = new Timeline();
        // singletonList makes a fixed one-element list holding the same appliedClip object.
        // Overlay changes on appliedClip therefore reach the preview without rebuilding it.
        previewList.clips = Collections.singletonList(appliedClip);
        previewList.focus.copyFrom(clipList.focus);

        setPlayer(player, 0, 9, previewList);

        this.analytics = analytics;
    }

    /**
     * Hands a copy of the clips with the chosen frame to the pending merge action.
     */
    @Override
    public void hide() {
        if (analytics != null) {
            // Works on a fresh copy, so clipList is not touched. With select-all, the overlay goes
            // to every non-edge clip; otherwise it goes only to clips sharing appliedClip's
            // clipId.
            Timeline timeline = clipList.copy();
            if (selectAllCheckBox.isChecked()) {
                for (Clip clip : timeline.clips) {
                    if (clip.isEdgeClip()) continue;
                    clip.overlay = appliedClip.overlay;
                }
            } else {
                for (Clip clip : timeline.clips) {
                    if (clip.clipId == appliedClip.clipId) clip.overlay = appliedClip.overlay;
                }
            }

            analytics.outputName = "function_frame";
            // The pending action is prepared with the copy and this view, then run immediately.
            analytics.preparePending(timeline, 0, 0, this);
            analytics.runPending();
        }
    }

    /**
     * Empty type. notifyFinished and applyAndFinish cast the callback to MergeFunctionListener to
     * reach its activity.
     */
    public interface Callback {

    }

    /**
     * Non-static inner class, so its click handlers can reach the tool's appliedClip, mediaPlayer
     * and previewList.
     */
    class FrameViewHolder extends RecyclerView.ViewHolder {

        public View maskView;
        public ImageView imageView;

        /**
         * The adapter argument is captured by the click handlers set in bindFrame, which call
         * notifyDataSetChanged on it.
         */
        public FrameViewHolder(View itemView, final FrameAdapter adapter) {
            super(itemView);

            maskView = itemView.findViewById(R.id.merge_frame_item_maskview);
            imageView = (ImageView) itemView.findViewById(R.id.merge_frame_item_imageview);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.merge_frame_item_progressbar);
        }

        /**
         * Click handlers are replaced on every bind, so a recycled holder always acts on the frame
         * it currently shows.
         */
        public void bindFrame(FrameItem frame, boolean isSelected) {
            if (frame.isCancelItem) {
                // Resource 0 clears the image, so only the cancel background shows.
                imageView.setImageResource(0);
                imageView.setBackgroundResource(R.drawable.vids_merge_bg_unselect_icon);
                maskView.setOnClickListener(view -> {
                    // The overlay is cleared first, then the grid is refreshed and the player
                    // reloaded. This way both the highlight and the preview drop the frame.
                    appliedClip.overlay = null;
                    adapter.notifyDataSetChanged();
                    Logger.debug(TAG, "cancelFrameRender");
                    setSelectedFrame(FrameToolView.this, null);

                    mediaPlayer.setDataSource(previewList);
                });
            } else {
                // The thumbnail loads through Glide from the frame's drawable resource.
                MediaUtils.getGlideManager(getContext()).load(frame.thumbRes).into(imageView);
                imageView.setBackgroundResource(R.drawable.vids_merge_frame_item_frame);
                maskView.setOnClickListener(view -> {
                    Logger.debug(TAG, "executeApply");
                    setSelectedFrame(FrameToolView.this, frame);
                    // The frame object itself becomes the overlay, so the adapter's id comparison
                    // highlights it after the refresh.
                    appliedClip.overlay = frame;
                    adapter.notifyDataSetChanged();

                    mediaPlayer.setDataSource(previewList);
                });
            }

            // Selection shows only as the mask background; resource 0 removes it.
            if (isSelected) {
                maskView.setBackgroundResource(R.drawable.vids_merge_frame_item_mask);
            } else {
                maskView.setBackgroundResource(0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        Logger.debug(TAG, "onClick");
        // Each case ends in break, so one click runs exactly one handler. Other ids are ignored.
        switch (viewId) {
            case R.id.merge_frame_area_retry_refresh: {
                onRetryClicked();
            }
            break;
            case R.id.merge_frame_confirm: {
                onConfirmClicked();
            }
            break;
            case R.id.merge_frame_close: {
                onCloseClicked();
            }
            break;
        }
    }

    public void onRetryClicked() {

    }

    public final void onCloseClicked() {
        // Counts as edited when either working copy differs from its original under
        // ClipUtils.isEqual. With no edits, the panel closes without a prompt.
        boolean hasChanges = !ClipUtils.isEqual(appliedClip, originalClip) || !ClipUtils.isEqual(clipList, originalClipList);

        if (!hasChanges) {
            notifyFinished();
        } else {
            CustomDialog dialog = new CustomDialog(context);

            dialog.setTitleVisible(false);
            dialog.setCloseButtonVisible(false);

            View contentView = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
            TextView textView = (TextView) CommonUtils.setVisibilityAndFind(contentView, R.id.emoji_title, View.GONE, R.id.emoji_message);
            textView.setText(R.string.vids_cut_save_query);
            dialog.setCustomView(contentView);

            // Save dismisses the dialog, then runs the same path as the confirm button: it reports
            // the click, applies the frame and closes. The back-dialog event is reported after
            // that.
            dialog.setPositiveButton(R.string.vids_common_save, (d, w) -> {
                d.dismiss();
                onConfirmClicked();

                MergeEventTracker.reportBackDialogConfirm("function_frame");
            });
            // Give up closes the panel without writing anything to the merge controller.
            dialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (d, w) -> {
                d.dismiss();

                notifyFinished();
            });

            CommonUtils.showDialog(dialog, true, "function_frame");
        }
    }

    public final void onConfirmClicked() {
        Logger.debug(TAG, "onConfirmClicked");

        TrackState focus = clipList.focus;
        // focus.position doubles as a canvas id. The three special values map to "1_1", "16_9" and
        // "9_16"; any other value reports "current".
        long canvasId = focus.position;
        String frameCropMode = "9_16";
        String canvasMode = canvasId == -11L ? "1_1" : canvasId == -169L ? "16_9" : canvasId == -916L ? "9_16" : "current";
        // Orientation 1 selects the "16_9" frame ratio, -1 keeps "9_16", and any other value gives
        // "1_1".
        int aspectRatio = ClipUtils.getOrientation(clipList);
        boolean isStretching = true;
        if (aspectRatio == 1) {
            frameCropMode = "16_9";
        } else if (aspectRatio != -1) {
            frameCropMode = "1_1";
        }
        // no stretching when the canvas or its reference clip already has the frame's ratio
        if ((focus.position != -11L || aspectRatio != 0) && (focus.position != -169L || aspectRatio != 1)
                && (focus.position != -916L || aspectRatio != -1)) {
            // If the canvas does not match, the focus clip's width/height ratio decides. A ratio
            // within about 5% of 9:16 (0.534 to 0.591), 16:9 (1.689 to 1.867) or 1:1 (0.95 to
            // 1.05) that matches the orientation means no stretching. For example, 1080x1920 gives
            // 0.5625, inside the 9:16 band when the orientation is -1.
            Clip referenceClip = focus.clip;
            // A null clip or a zero dimension skips the ratio check, so stretching stays reported
            // as 1.
            if (referenceClip != null && referenceClip.width != 0 && referenceClip.height != 0) {
                double ratio = referenceClip.width * 1.0 / referenceClip.height;
                if (ratio > 0.5343749999999999 && ratio < 0.5906250000000001 && aspectRatio == -1
                        || ratio > 1.6888888888888889 && ratio < 1.8666666666666667 && aspectRatio == 1
                        || ratio > 0.95 && ratio < 1.05 && aspectRatio == 0) {
                    isStretching = false;
                }
            }
        } else {
            isStretching = false;
        }

        // The string "null" is reported as the id when no frame is applied.
        String frameId = appliedClip.overlay == null ? "null" : String.valueOf(appliedClip.overlay.id);
        boolean isApplyAll = selectAllCheckBox.isChecked();

        // report event
        Bundle bundle = CommonUtils.bundleOf(
                "page", "merge_function_frame",
                "btn", "confirm");
        bundle.putString("id", frameId);
        // Both premium flags are always reported as 0.
        bundle.putInt("is_premium", 0);
        bundle.putInt("premium_frame", 0);
        bundle.putInt("apply_all", isApplyAll ? 1 : 0);
        bundle.putString("canvas_mode", canvasMode);
        bundle.putString("frame_ratio", frameCropMode);
        bundle.putInt("stretching", isStretching ? 1 : 0);
        MediaUtils.reportEvent("click", bundle);

        // The click is reported before anything is written back.
        applyAndFinish();
    }

    /**
     * With no callback nothing is written back. notifyFinished is still called, but it also does
     * nothing without a callback.
     */
    public final void applyAndFinish() {
        if (callback != null) {
            if (selectAllCheckBox.isChecked()) {
                // Edge clips are skipped. The whole working timeline then replaces the
                // controller's through copyFrom. Without select-all, only appliedClip is handed
                // over through updateClip.
                for (Clip clip : clipList.clips) {
                    if (clip.isEdgeClip()) continue;
                    clip.overlay = appliedClip.overlay;
                }
                // callback must be a MergeFunctionListener, or this cast throws
                // ClassCastException.
                MergeVideoAndImageActivity.getMergeController(((MergeFunctionListener) callback).activity).copyFrom(clipList);
            } else {
                MergeVideoAndImageActivity.getMergeController(((MergeFunctionListener) callback).activity).updateClip(appliedClip);
            }
        }

        notifyFinished();
    }

    /**
     * Returns the frame unchanged and stores nothing. The highlighted frame comes from
     * appliedClip.overlay instead.
     */
    public static FrameItem setSelectedFrame(FrameToolView toolView, FrameItem frame) {
        return frame;
    }

    public final void notifyFinished() {
        if (callback != null) {
            MergeFunctionListener listener = (MergeFunctionListener) callback;
            MergeVideoAndImageActivity.closeToolPanel(listener.activity);
        }
    }

    /**
     * These static accessors give FrameAdapter access to this view's fields.
     */
    public static LayoutInflater getInflater(FrameToolView toolView) {
        return toolView.layoutInflater;
    }

    public static LayoutInflater setInflater(FrameToolView toolView, LayoutInflater inflater) {
        return toolView.layoutInflater = inflater;
    }

    public static Clip getSelectedClip(FrameToolView toolView) {
        return toolView.appliedClip;
    }

    public static Timeline getPreviewList(FrameToolView toolView) {
        return toolView.previewList;
    }

    public static RecyclerView.Adapter getAdapter(FrameToolView toolView) {
        return toolView.adapter;
    }

    public static MergeMediaPlayer getPlayer(FrameToolView toolView) {
        return toolView.mediaPlayer;
    }

    /**
     * Returns the live list, not a copy, as a raw List. The adapter casts each entry to FrameItem.
     */
    public static List getFrames(FrameToolView toolView) {
        return toolView.frames;
    }

    public void setManager(FragmentActivity manager) {}

    @Override
    public void setPlayer(MergeMediaPlayer player, int timelineMode, int renderMode, Timeline timeline) {
        PlayerHelper.setupPlayer(this, player, timelineMode, renderMode, timeline);
    }

    @Override
    public void setActive(boolean isActive) {
        PlayerHelper.setActive(this, isActive);
    }

    @Override
    public void setItem(Clip selectedClip) {
        PlayerHelper.setItem(this, selectedClip);
    }

    @Override
    public void setPageIndex(int pageIndex) {
        PlayerHelper.seekTo(this, pageIndex);
    }

    @Override
    public void start() {

    }

    @Override
    public void pause() {
        // Pausing the panel stops playback through PlayerHelper.onStop.
        PlayerHelper.onStop(this);
    }

    @Override
    public void resume() {
        PlayerHelper.onResume(this);
    }

    @Override
    public void stop() {
        // Stopping applies the current choice and closes, like confirm but without reporting the
        // click event.
        applyAndFinish();
    }

    @Override
    public void reset() {
        // Reset behaves like close: it prompts to save when anything was edited.
        onCloseClicked();
    }

    @Override
    public void release() {
        // Release clears the player binding through PlayerHelper.
        PlayerHelper.clearPlayer(this);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        PlayerHelper.handleActivityResult(this, requestCode, data);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Until a callback is set, confirm and close change nothing in the project and leave the panel
     * open.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}

/*
 * Edits the speed segments of a single clip on a one-track bar laid over a thumbnail strip. setup
 * must run before anything else. It copies the project and the clip so that all edits touch only
 * the copies, then maps each segment's source times to timeline times and adds them as pieces on
 * track 0. Track-bar listeners keep selectedId, the player's speed and the time readout in step
 * with the pointer, and tapping a piece or the add/edit button opens a SpeedDialog. Closing
 * compares the edited copy with the original clip and then asks whether to save, writes the copy
 * into the activity's project, or just leaves.
 */
package merge.speed;

import app.editor.export.MergeEventTracker;
import app.editor.export.MergeStateListener;
import app.editor.export.PendingMergeAction;
import app.editor.preview.ThumbnailTimelineView;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.dialog.CustomDialog;
import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.timeline.track.Piece;
import app.timeline.track.Segment;
import app.timeline.track.Track;
import speed.model.SpeedSegment;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.multitrack.MultiTrackBar;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.Collections;

/**
 * Handles the close, confirm and add/edit buttons through one onClick switch on the view id.
 */
public class SpeedToolView extends ThumbnailTimelineView implements View.OnClickListener {
    public Context context;
    public MultiTrackBar trackBar;
    public ImageView pointer;
    public View pointerLine;
    public TextView currentTimeText;
    public TextView rightTimeText;
    public ImageView addOrEditButton;
    public Callback callback;
    public MergeMediaPlayer player;

    /**
     * Given in setup; hide uses it to prepare and run a pending merge labelled "function_speed".
     */
    public PendingMergeAction tracker;
    /**
     * Copy taken in setup; hide writes the edited clip into this copy, not into the activity's
     * project.
     */
    public Timeline project;
    /**
     * The clip exactly as passed to setup, kept untouched as the reference that isEqual checks
     * against to detect edits.
     */
    public Clip sourceClip;
    /**
     * Working copy whose keyframes list the dialogs and listeners change; saveAndExit writes it
     * back into the activity's project.
     */
    public Clip clip;
    public long duration = 0;
    public long currentPosition;
    /**
     * Id of the selected piece, or -1 when nothing is selected; the add/edit button and the space
     * check both branch on its sign.
     */
    public long selectedId = -1;
    /**
     * Last applied space state, cached so that colours and enabled flags change only when the
     * state flips.
     */
    public boolean spaceAvailable = true;

    public SpeedToolView(Context context) {
        super(context, null, 0);
        this.context = context;

        View.inflate(this.context, R.layout.vids_merge_speed_tool_layout, this);

        findViewById(R.id.merge_speed_close).setOnClickListener(this);
        findViewById(R.id.merge_speed_confirm).setOnClickListener(this);
        trackBar = (MultiTrackBar) findViewById(R.id.merge_speed_multi_track_bar);
        // timelineView is the inherited thumbnail strip, added at full width and at the snippet
        // background height.
        trackBar.addPictureWall(timelineView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_height)));
        // For example, a drag to 3000 while a piece with speed 0.5 is selected seeks to 3000, sets
        // the player to 0.5 and shows 3000 formatted against the duration.
        trackBar.setMultiTrackMoveListener((position, selects, isDrag) -> {
            // Only drags seek the player, and positions past duration are not sent; the position
            // is narrowed to int for seekTo.
            if (isDrag && position <= duration)
                if (player != null) player.seekTo((int) position);

            // Only the first selected piece counts; its keyframe's speed is used, or 1 if no
            // keyframe has that id.
            if (selects.size() > 0) {
                addOrEditButton.setImageResource(R.drawable.vids_merge_edit_icon);
                selectedId = ((Piece) selects.get(0)).segmentId;

                SpeedSegment segment = findClipAt(selectedId);

                if (segment != null) {
                    setVideoPlayerSpeed(segment.speed);
                } else {
                    setVideoPlayerSpeed(1);
                }
            } else {
                addOrEditButton.setImageResource(R.drawable.vids_caption_editor_add_icon_bg);
                selectedId = -1;
                setVideoPlayerSpeed(1);
            }

            currentPosition = position;
            currentTimeText.setText(RangeSeekBarContainer.formatTime(position, duration));
        });
        trackBar.setMoveListener(new RangeDragListener(this));
        trackBar.setDragListener(new RangeReleaseListener(this));
        trackBar.setSpaceCheckListener(hasSpace -> {
            // A selected segment can always be edited, even without free space
            hasSpace = hasSpace || selectedId >= 0;

            // UI updates run only when the combined state differs from the cached one, so repeated
            // reports of the same state do nothing.
            if (spaceAvailable != hasSpace) {
                pointerLine.setBackgroundColor(hasSpace ? getResources().getColor(R.color.vids_colorAccent) : getResources().getColor(R.color.vids_caption_no_space_to_add_anchor_line_color));
                currentTimeText.setTextColor(hasSpace ? getResources().getColor(R.color.vids_colorAccent) : getResources().getColor(R.color.vids_caption_no_space_to_add_center_time_color));
                pointer.setEnabled(hasSpace);
                addOrEditButton.setEnabled(hasSpace);

                spaceAvailable = hasSpace;
            }
        });
        trackBar.setSelectListener((segment, startTouch, endTouch) -> {
            // Opens the dialog only when neither edge flag is set; the click is reported in every
            // case.
            if (!startTouch && !endTouch) {
                showSpeedDialog(((Piece) segment).segmentId);
            }
            MergeEventTracker.reportMultiTrackItemClick("function_speed");
        });

        pointer = (ImageView) findViewById(R.id.merge_speed_pointer);
        pointerLine = findViewById(R.id.merge_speed_pointer_line);
        currentTimeText = (TextView) findViewById(R.id.merge_speed_current_time);
        rightTimeText = (TextView) findViewById(R.id.merge_speed_right_time);
        addOrEditButton = (ImageView) findViewById(R.id.merge_speed_add_or_edit);
        addOrEditButton.setOnClickListener(this);
    }

    // Removes the selected segment from the track bar and from the clip
    public static void removeSelectedSegment(SpeedToolView view) {
        view.trackBar.removePiece(view.selectedId);
        SpeedSegment selected = null;
        for (SpeedSegment segment : view.clip.keyframes) {
            if (segment.id == view.selectedId) {
                selected = segment;
            }
        }
        view.clip.keyframes.remove(selected);
        view.addOrEditButton.setImageResource(R.drawable.vids_caption_editor_add_icon_bg);
        view.selectedId = -1;
    }

    public void setup(MergeMediaPlayer player, Timeline project, Clip clip, PendingMergeAction tracker) {
        // A null clip returns early and leaves every field unset, so later calls that read clip or
        // project depend on a non-null clip here.
        if (clip == null) return;

        this.player = player;
        this.project = project.copy();
        sourceClip = clip;
        this.clip = clip.copy();

        // A throwaway timeline holding only the clip copy, with the project's focus copied in, so
        // the thumbnails and player see just this clip.
        Timeline dummy = new Timeline();
        dummy.focus.copyFrom(this.project.focus);
        dummy.clips = Collections.singletonList(this.clip);
        setPlayer(player, 1, 5, dummy);
        this.tracker = tracker;
        // Taken from sourceClip; at this point it is identical to the copy.
        duration = ClipUtils.getDuration(1, sourceClip);
        // Pixel width of one thumbnail frame divided by 2000.0; for example a 100 px frame gives
        // 0.05. The same ratio goes to the thumbnails and the bar so that pieces line up with the
        // frames.
        double scale = getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_frame_width) / 2000.0;

        loadThumbnails(dummy, 1, scale);
        trackBar.setRatio(scale);
        trackBar.setMaxDuration(duration);
        rightTimeText.setText(RangeSeekBarContainer.formatTime(duration, duration));

        for (SpeedSegment segment : this.clip.keyframes) {
            long start = ClipUtils.sourceToTimeline(1, this.clip, segment.startTime);
            long end = ClipUtils.sourceToTimeline(1, this.clip, segment.endTime);
            // Each piece is labelled with its speed as text, so 0.5 shows as "0.5".
            trackBar.addPiece(0, segment.id, String.valueOf(segment.speed), start, end);
        }

        trackBar.updateSelection(false);
    }

    /**
     * Returns silently without a dialog if the piece, its gap on track 0 or the matching keyframe
     * is missing.
     */
    public final void showSpeedDialog(long id) {
        Segment segment = trackBar.findSegmentById(id);
        if (segment == null) return;

        Pair<Long, Long> gap = ((Track) trackBar.getTracks().get(0)).getPieceGap(id);
        if (gap == null) return;

        SpeedDialog dialog = new SpeedDialog(context);

        dialog.dismissOnConfirm = true;
        dialog.cancelButton.setText(R.string.vids_common_delete);
        // Both pickers are limited to the free gap around the piece and start at the piece's
        // current edges.
        dialog.startPicker.setTimeRange(gap.first, gap.second, segment.start);
        dialog.endPicker.setTimeRange(gap.first, gap.second, segment.end);

        SpeedSegment segment1 = null;
        for (SpeedSegment speedSegment : clip.keyframes) {
            if (speedSegment.id == id) {
                segment1 = speedSegment;
                break;
            }
        }

        if (segment1 == null) return;

        // maxStart is the pointer position, not the segment's start.
        long maxStart = currentPosition;
        long maxEnd = gap.second;

        float speed = segment1.speed;
        // Speeds outside 0.25–2.0 throw before any dialog shows; for example a stored 3.0 throws
        // here.
        if (speed > 2.0F || speed < 0.25F) {
            throw new IllegalArgumentException("speed should between 0.25~2.0");
        }
        dialog.speedSeekBar.setProgress(dialog.speedToProgress(speed));
        // Two decimals in the default locale, so 0.5 shows as "0.50x".
        dialog.currentSpeedText.setText(String.format("%.2fx", speed));
        dialog.listener = new EditSegmentListener(this, segment1, id, maxStart, maxEnd, speed);
        dialog.dialog.show();
    }

    @Override
    public void hide() {
        // Writes the edited clip into the project copy, then hands that copy to the tracker.
        project.updateClip(clip);

        tracker.outputName = "function_speed";
        tracker.preparePending(project, 0, 0, this);
        tracker.runPending();
    }

    public final void exitEditor() {
        // Callback is an empty interface, so finishing depends on the callback actually being a
        // MergeStateListener; any other type fails the cast.
        if (callback != null) {
            MergeVideoAndImageActivity.finishEditor(((MergeStateListener) callback).activity);
        }
    }

    public final void onCloseRequested() {
        // Without edits it exits at once; otherwise a save prompt shows a message-only body.
        if (!ClipUtils.isEqual(sourceClip, clip)) {
            CustomDialog dialog = new CustomDialog(context);

            dialog.setTitleVisible(false);
            dialog.setCloseButtonVisible(false);

            View content = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
            ((TextView) CommonUtils.setVisibilityAndFind(content, R.id.emoji_title, View.GONE, R.id.emoji_message)).setText(R.string.vids_cut_save_query);

            dialog.setCustomView(content);
            dialog.setPositiveButton(R.string.vids_common_save, (d, which) -> {
                d.dismiss();
                // Goes through confirmSave, which checks for edits again before saving.
                confirmSave();
                MergeEventTracker.reportBackDialogConfirm("function_speed");
            });
            dialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (d, which) -> {
                d.dismiss();
                exitEditor();
            });

            CommonUtils.showDialog(dialog, true, "function_speed");
        } else {
            exitEditor();
        }
    }

    public final void confirmSave() {
        if (!ClipUtils.isEqual(sourceClip, clip)) {
            // Writes back only when the copy differs from the source clip.
            saveAndExit();
        } else {
            exitEditor();
        }
    }

    public final void saveAndExit() {
        // With no callback nothing is saved, and exitEditor also does nothing.
        if (callback != null) {
            MergeStateListener listener = (MergeStateListener) callback;
            MergeVideoAndImageActivity.getProject(listener.activity).updateClip(clip);
            // After the clip is replaced, the activity's project is normalized and then refreshed,
            // in that order.
            ClipUtils.normalize(MergeVideoAndImageActivity.getProject(listener.activity));
            ClipUtils.refresh(MergeVideoAndImageActivity.getProject(listener.activity));
        }
        exitEditor();
    }

    public final void trackConfirm() {
        // Reports the number of speed segments, so three segments send value 3.
        int value = clip.keyframes.size();
        Bundle bundle = CommonUtils.bundleOf("page", "merge_function_speed_page", "btn", "confirm");
        bundle.putInt("value", value);
        MediaUtils.reportEvent("click", bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merge_speed_close: {
                onCloseRequested();
                break;
            }
            case R.id.merge_speed_confirm: {
                trackConfirm();
                confirmSave();
                break;
            }
            case R.id.merge_speed_add_or_edit: {
                // With nothing selected, a new segment is proposed from the pointer to the end of
                // the free gap at the pointer.
                if (selectedId < 0) {
                    SpeedDialog dialog = new SpeedDialog(context);
                    Pair<Long, Long> range = ((Track) trackBar.getTracks().get(0)).getGapAt(currentPosition);

                    dialog.startPicker.setTimeRange(range.first, range.second, currentPosition);
                    dialog.endPicker.setTimeRange(range.first, range.second, range.second);
                    dialog.listener = new NewSegmentListener(this, currentPosition, range.second);
                    dialog.dialog.show();

                    Bundle bundle = new Bundle();
                    bundle.putString("page", "merge_function_speed_page");
                    bundle.putString("btn", "speed_add");
                    MediaUtils.reportEvent("click", bundle);
                } else {
                    // With a piece selected, the edit dialog opens for it instead.
                    showSpeedDialog(selectedId);

                    Bundle bundle = new Bundle();
                    bundle.putString("page", "merge_function_speed_page");
                    bundle.putString("btn", "speed_edit");
                    MediaUtils.reportEvent("click", bundle);
                }
                break;
            }
        }
    }

    /**
     * Maps the piece's timeline edges back to source times after a drag; the edges are narrowed to
     * int before conversion.
     */
    public final void updateSpeedFromTrack(Segment segment) {
        if (segment == null) return;

        SpeedSegment speedSegment = findClipAt(((Piece) segment).segmentId);
        if (speedSegment == null) return;

        speedSegment.startTime = ClipUtils.timelineToSource(1, clip, (int) segment.start);
        speedSegment.endTime = ClipUtils.timelineToSource(1, clip, (int) segment.end);
    }

    private void setVideoPlayerSpeed(float speed) {
        if (player != null) {
            player.setVideoSpeed(speed);
        }
    }

    /**
     * Matches by id, not by time, and returns the first match or null.
     */
    public final SpeedSegment findClipAt(long id) {
        for (SpeedSegment segment : clip.keyframes) {
            if (segment.id == id) return segment;
        }

        return null;
    }

    @Override
    public void onScrolled(int scrollX, final int scrollY) {
        // Only the horizontal delta reaches the bar; scrollY is ignored.
        trackBar.scrollHorizontalBy(scrollX);
    }

    @Override
    public void setPageIndex(int index) {
        // The index is taken as a time position and the bar scrolls there without animation.
        currentPosition = index;
        trackBar.scrollToTime(currentPosition, false);
    }

    @Override
    public void start() {
        // Only reports the confirm event.
        trackConfirm();
    }

    @Override
    public void stop() {
        // Saves without the isEqual check that confirmSave makes.
        saveAndExit();
    }

    @Override
    public void reset() {
        // Follows the same flow as the close button, including the save prompt.
        onCloseRequested();
    }

    @Override
    public View getView() {
        return this;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Has no methods; exitEditor and saveAndExit cast it to MergeStateListener.
     */
    public interface Callback {}

    /**
     * Static accessors that read or set fields of the view passed in.
     */
    public static MultiTrackBar getTrackBar(SpeedToolView view) {
        return view.trackBar;
    }

    public static Clip getClip(SpeedToolView view) {
        return view.clip;
    }

    public static ImageView getAddOrEditButton(SpeedToolView view) {
        return view.addOrEditButton;
    }

    /**
     * Sets only the id; unlike removeSelectedSegment it leaves the button icon unchanged.
     */
    public static void setSelectedId(SpeedToolView view, long id) {
        view.selectedId = id;
    }

    public static TextView getCurrentTimeText(SpeedToolView view) {
        return view.currentTimeText;
    }

    public static long getCurrentPosition(SpeedToolView view) {
        return view.currentPosition;
    }

    public static long getDuration(SpeedToolView view) {
        return view.duration;
    }

    public static void updateSpeedFromTrackStatic(SpeedToolView view, Segment segment) {
        // Delegates to updateSpeedFromTrack, which ignores null segments and unknown ids.
        view.updateSpeedFromTrack(segment);
    }
}

/*
 * Edits the picture overlays placed on a merged video's timeline. setup() copies the incoming
 * timeline, sums its clip durations and shows its existing pictures as pieces on a MultiTrackBar.
 * The bar's move, select and space-check listeners drive player seeking, picture selection on the
 * PictureWall controller, the center time label and the add button. Before any save or close
 * decision, the bar's pieces are written back into the copy's stickers. The copy is then compared
 * with the untouched source to decide whether a save query is shown and whether the activity's
 * timeline is overwritten. setPictureWall() must be called before setup(), and exiting closes the
 * tool view only when a callback has been set.
 */
package app.video.merge.picture;

import app.media.bytes.MediaUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.editor.export.PendingMergeAction;
import app.editor.export.MergeEventTracker;
import app.editor.export.MergeProgressListener;
import app.editor.preview.ThumbnailTimelineView;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;
import app.picker.MediaPickerBuilder;
import app.timeline.track.Piece;
import app.timeline.track.Segment;
import decor.overlay.TextBitmapItem;
import media.model.MediaItem;
import model.PictureInfo;
import wall.PictureWall;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.multitrack.MultiTrackBar;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Combines the inherited thumbnail timeline with a multi-track bar of picture pieces; each bar
 * piece id is also the id the picture wall uses for its item.
 */
public class PictureToolView extends ThumbnailTimelineView implements View.OnClickListener {
    public MergeMediaPlayer player;
    public MultiTrackBar multiTrackBar;
    public TextView timeText;
    public TextView rightTimeText;
    public ImageView pointerView;
    public View pointerLine;
    public ImageView addButton;
    public View closeButton;
    public View confirmButton;
    public PictureWall pictureWallController;
    public Context context;
    public PendingMergeAction editor;
    /**
     * Working copy edited by this view; hide() hands it to the pending merge, and saving copies it
     * into the activity's timeline.
     */
    public Timeline pictureWall;
    /**
     * Timeline passed to setup(), left unedited so hasChanges() can compare its stickers with the
     * working copy.
     */
    public Timeline sourceWall;
    public Callback callback;
    /**
     * Sum of the source timeline's clip durations, in the same units as piece start and end times;
     * it bounds seeking, the time labels and the dialog pickers.
     */
    public long totalDuration;
    /**
     * Last value given to setPageIndex().
     */
    public int scrollOffset;

    public PictureToolView(Context context) {
        super(context, null, 0);
        this.context = context;
        View.inflate(this.context, R.layout.vids_merge_picture_tool_layout, this);
        this.multiTrackBar = (MultiTrackBar) this.findViewById(R.id.merge_picture_multi_track_bar);
        // Puts the inherited thumbnail strip into the bar at full width (-1 is MATCH_PARENT) and
        // at the snippet background height.
        this.multiTrackBar.addPictureWall(this.timelineView, new LinearLayout.LayoutParams(-1, this.getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_height)));
        this.multiTrackBar.setMultiTrackMoveListener((currentPosition, pieces, fromUser) -> {
            // Only user drags seek the player, and only to positions within the total duration;
            // other moves just refresh the wall's ids and the time label.
            if (fromUser && currentPosition <= this.totalDuration && this.player != null) {
                this.player.seekTo((int) currentPosition);
            }

            List<Long> idList = new ArrayList<>();
            Iterator iterator = pieces.iterator();

            while (iterator.hasNext()) {
                Piece piece = (Piece) iterator.next();
                idList.add(piece.segmentId);
            }

            // The ids of the pieces reported at the current position go to the picture wall, and
            // the center label shows the position against the total.
            this.pictureWallController.setPictureIds(idList);
            this.timeText.setText(RangeSeekBarContainer.formatTime(currentPosition, this.totalDuration));
        });
        this.multiTrackBar.setMoveListener(new RangeBarListener(this));
        // With no room for a piece at the pointer, the anchor line and time switch to the no-space
        // colors and the pointer and add button are disabled; the addButton check skips this until
        // the views have been looked up.
        this.multiTrackBar.setSpaceCheckListener(space -> {
            if (this.addButton != null) {
                this.pointerLine.setBackgroundColor(space ? this.getResources().getColor(R.color.vids_colorAccent) : this.getResources().getColor(R.color.vids_caption_no_space_to_add_anchor_line_color));
                this.timeText.setTextColor(space ? this.getResources().getColor(R.color.vids_colorAccent) : this.getResources().getColor(R.color.vids_caption_no_space_to_add_center_time_color));
                this.pointerView.setEnabled(space);
                this.addButton.setEnabled(space);
            }

        });
        // A tap on a piece always selects the matching item on the picture wall; when the tap
        // neither selects it nor comes with launch-and-select, the start/end dialog for that piece
        // also opens.
        this.multiTrackBar.setSelectListener((Segment, select, launchAndSelect) -> {
            if (this.pictureWallController != null) {
                Piece info = (Piece) Segment;
                this.pictureWallController.trySelect((TextBitmapItem) this.pictureWallController.wallView.findItem(info.segmentId), true);
                if (!select && !launchAndSelect) {
                    this.showClipDialog(info.segmentId);
                }
            }

        });
        this.timeText = (TextView) this.findViewById(R.id.merge_picture_time);
        this.rightTimeText = (TextView) this.findViewById(R.id.merge_picture_right_time);
        this.pointerView = (ImageView) this.findViewById(R.id.merge_picture_pointer);
        this.pointerLine = this.findViewById(R.id.merge_picture_pointer_line);
        this.addButton = (ImageView) this.findViewById(R.id.merge_picture_add_btn);
        this.addButton.setOnClickListener(this);
        this.closeButton = this.findViewById(R.id.merge_picture_close);
        this.closeButton.setOnClickListener(this);
        this.confirmButton = this.findViewById(R.id.merge_picture_confirm);
        this.confirmButton.setOnClickListener(this);
    }

    /**
     * Builds one PictureInfo per bar piece: the wall fills in the picture data for the piece id,
     * then the bar's start, end, layer and label set the timing, track and name, and a missing
     * label becomes an empty name.
     */
    private List<PictureInfo> getPictureInfos() {
        List<PictureInfo> pictures = new ArrayList<>();
        Iterator iterator = this.multiTrackBar.getAllPieces().iterator();

        while (iterator.hasNext()) {
            Segment segment = (Segment) iterator.next();
            Piece track = (Piece) segment;
            PictureInfo picture = new PictureInfo();
            this.pictureWallController.fillPictureInfo(track.segmentId, picture);
            picture.startTime = segment.start;
            picture.endTime = segment.end;
            picture.trackIndex = segment.layer;
            CharSequence label = segment.label;
            picture.pictureName = label == null ? "" : label.toString();
            pictures.add(picture);
        }

        Collections.sort(pictures, (p1, p2) -> {
            long delta = p1.startTime - p2.startTime;
            // Clamps the long difference to -1, 0 or 1 before the int cast, so a gap of
            // 5,000,000,000 still sorts as 1 and is not truncated; the list ends up ordered by
            // start time.
            return (int) Math.max(Math.min(delta, 1L), -1L);
        });
        return pictures;
    }

    /**
     * Keeps the given timeline as the reference and edits a copy of it; each existing sticker
     * becomes a bar piece with its track, times and name.
     */
    public void setup(MergeMediaPlayer mPlayer, Timeline wall, Clip frames, PendingMergeAction editor) {
        if (this.pictureWallController == null) {
            throw new IllegalArgumentException("You need setPictureWall() first");
        } else {
            this.player = mPlayer;
            this.sourceWall = wall;
            this.pictureWall = wall.copy();
            // Scroll target for the bar, 10 units past the player's current progress; it is
            // applied once the bar has been laid out.
            long pausePos = this.player.getProgress() + 10L;
            super.setPlayer(mPlayer, 0, 7, this.pictureWall);
            this.editor = editor;
            // Reset so that a repeated setup() does not add to an earlier total; the loop adds
            // ClipUtils.getDuration(0, clip) for each source clip and leaves 0 when there are
            // none.
            this.totalDuration = 0L;

            Clip media;
            for (Iterator iterator = wall.clips.iterator(); iterator.hasNext(); this.totalDuration += ClipUtils.getDuration(0, media))
                media = (Clip) iterator.next();

            // Pixels per time unit: one thumbnail frame width covers 2000 units, so a 100 px frame
            // gives 0.05 px per unit and a 20000-unit video spans 1000 px. The thumbnails and the
            // bar use the same ratio.
            double perMicroSecond = (double) this.getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_frame_width) / 2000.0;
            this.loadThumbnails(this.pictureWall, 0, perMicroSecond);
            this.multiTrackBar.setRatio(perMicroSecond);
            this.multiTrackBar.setMaxDuration(this.totalDuration);
            this.rightTimeText.setText(RangeSeekBarContainer.formatTime(this.totalDuration, this.totalDuration));
            // Editing on the wall stays on until exitWithoutSave() turns it off.
            this.pictureWallController.setEditable(true);
            this.pictureWallController.listener = new PictureEditCallback(this);
            Iterator stickerIterator = this.pictureWall.stickers.iterator();

            while (stickerIterator.hasNext()) {
                PictureInfo info = (PictureInfo) stickerIterator.next();
                this.multiTrackBar.addPiece(info.trackIndex, info.id, info.pictureName, info.startTime, info.endTime);
            }

            // Posted so the scroll and selection run after the bar has been laid out with its new
            // ratio and pieces.
            this.multiTrackBar.post(() -> {
                this.multiTrackBar.scrollToTime(pausePos, false);
                this.multiTrackBar.updateSelection(true);
            });
        }
    }

    /**
     * Opens the start/end dialog for a piece; an unknown id does nothing. Both pickers span 0 to
     * the total duration and start at the piece bounds rounded down to a multiple of 100, so a
     * start of 2345 shows as 2300. The listener receives the piece id so it can apply the result.
     */
    public void showClipDialog(long trackId) {
        DurationDialog trackDialog = new DurationDialog(this.context);
        Segment clip = this.multiTrackBar.findSegmentById(trackId);
        if (clip == null)
            return;

        long leftValue = clip.start / 100L * 100L;
        long rightValue = clip.end / 100L * 100L;

        trackDialog.startPicker.setTimeRange(0L, (int) this.totalDuration, (int) leftValue);
        trackDialog.endPicker.setTimeRange(0L, (int) this.totalDuration, (int) rightValue);
        trackDialog.listener = new DurationDialogListener(this, trackId);
        trackDialog.dialog.show();
    }

    /**
     * Writes the bar's pieces into the working copy and runs that copy through the pending merge
     * action under the name function_picture, passing this view along.
     */
    @Override
    public void hide() {
        this.syncPictureInfos();
        this.editor.outputName = "function_picture";
        this.editor.preparePending(this.pictureWall, 0, 0, this);
        this.editor.runPending();
    }

    /**
     * Ends editing on the wall and, if a callback is set, asks the activity to close the tool
     * view; the callback must be a MergeProgressListener, whose activity is used. Nothing is
     * copied to the activity's timeline here.
     */
    public final void exitWithoutSave() {
        this.pictureWallController.setEditable(false);
        if (this.callback != null)
            MergeVideoAndImageActivity.closeToolView(((MergeProgressListener) this.callback).activity, true);
    }

    /**
     * Syncs first so the comparison sees the bar's current pieces. With changes, a save query
     * appears: save stores the edit and reports the confirm event, and give-up discards it.
     * Without changes the tool exits at once.
     */
    public final void onCloseRequested() {
        this.syncPictureInfos();

        boolean hasChanged = this.hasChanges();
        if (hasChanged) {
            CustomDialog dialog = new CustomDialog(this.context);
            dialog.setTitleVisible(false);
            dialog.setCloseButtonVisible(false);
            View customView = LayoutInflater.from(this.context).inflate(R.layout.vids_emoji_dialog_layout, null);
            TextView texView = (TextView) CommonUtils.setVisibilityAndFind(customView, 
                R.id.emoji_title, TextView.GONE, R.id.emoji_message);
            texView.setText(R.string.vids_cut_save_query);
            
            dialog.setCustomView(customView);
            dialog.setPositiveButton(R.string.vids_common_save, (dialogInterface, witch) -> {
                dialogInterface.dismiss();
                this.saveAndExit();
                MergeEventTracker.reportBackDialogConfirm("function_picture");
            });
            dialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (dialogInterface, witch) -> {
                dialogInterface.dismiss();
                this.exitWithoutSave();
            });
            CommonUtils.showDialog(dialog, true, "function_picture");
            
        } else
            this.exitWithoutSave();
    }

    /**
     * Copies the working copy into the activity's timeline only when its stickers differ from the
     * source and a callback is set, then exits the same way as discarding.
     */
    public final void saveAndExit() {
        this.syncPictureInfos();
        if (this.hasChanges()) {
            if (this.callback != null)
                MergeVideoAndImageActivity.getTimeline(((MergeProgressListener) this.callback).activity).copyFrom(this.pictureWall);
        }
        this.exitWithoutSave();
    }

    @Override
    public void onClick(View btn) {
        if (btn == this.closeButton)
            this.onCloseRequested();
        else if (btn == this.confirmButton) {
            MergeEventTracker.reportPictureConfirm();
            this.saveAndExit();
        } else if (btn == this.addButton) {
            // Opens a single-select picker; the chosen item's path becomes a new 2000-unit piece
            // at the bar's current position, which is one thumbnail frame wide.
            MediaPickerBuilder picker = new MediaPickerBuilder(this.context);
            picker.dataType = 1;
            picker.setFunction(4);
            picker.setSingleSelect(true);
            picker.listener = datas -> {
                if (datas != null && datas.size() > 0) {
                    MediaItem media = (MediaItem) datas.get(0);
                    if (!TextUtils.isEmpty(media.path)) {
                        String picturePath = media.path;
                        long trackId = this.multiTrackBar.addPieceAtCurrentTime(2000);
                        // An id of 0 means the bar added no piece, so no picture is added to the
                        // wall.
                        if (trackId != 0L) {
                            String name = "";
                            if (!TextUtils.isEmpty(picturePath)) {
                                // The label is the text after the last '/': /sd/pics/cat.jpg gives
                                // cat.jpg, while a path with no slash, or one ending in a slash,
                                // leaves the label empty.
                                int start = picturePath.lastIndexOf('/');
                                if (start >= 0 && start < picturePath.length() - 1)
                                    name = picturePath.substring(start + 1);
                            }

                            this.multiTrackBar.setSegmentText(trackId, name);
                            // The picture is created on the wall under the bar's piece id so later
                            // syncs can match the two, and it is then selected on both the wall
                            // and the bar.
                            this.pictureWallController.addPicture(trackId, picturePath);
                            this.pictureWallController.selectItem(trackId);
                            this.pictureWallController.selectById(trackId, true);
                            this.multiTrackBar.updateSelection(true);
                        }
                        Bundle trackData = new Bundle();
                        trackData.putString("event", "merge_picture_add_success");
                        MediaUtils.reportEvent("success", trackData);
                    }
                }
            };
            picker.start();
        
            Bundle btnData = new Bundle();
            btnData.putString("page", "merge_function_picture_page");
            btnData.putString("btn", "picture_add");
            MediaUtils.reportEvent("click", btnData);
        }
    }

    /**
     * Static accessors that expose fields to code holding a reference to this view.
     */
    public static long getTotalDuration(PictureToolView view) {
        return view.totalDuration;
    }

    public static TextView getTimeText(PictureToolView view) {
        return view.timeText;
    }

    public static int getScrollOffset(PictureToolView view) {
        return view.scrollOffset;
    }

    public static MultiTrackBar getMultiTrackBar(PictureToolView view) {
        return view.multiTrackBar;
    }

    /**
     * Forwards the thumbnail strip's horizontal scroll to the bar so the two stay aligned.
     */
    @Override
    public void onScrolled(int x, int y) {
        this.multiTrackBar.scrollHorizontalBy(x);
    }

    /**
     * Stores the index and scrolls the bar to it, treating the index as a time value.
     */
    @Override
    public void setPageIndex(int index) {
        this.scrollOffset = index;
        this.multiTrackBar.scrollToTime(index, false);
    }

    /**
     * Lifecycle hooks: start only reports the confirm event, stop saves and exits, and reset goes
     * through the close flow with its save query.
     */
    @Override
    public void start() {
        MergeEventTracker.reportPictureConfirm();
    }

    @Override
    public void stop() {
        this.saveAndExit();
    }

    @Override
    public void reset() {
        this.onCloseRequested();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * True when ClipUtils.isEqual finds that the working copy's stickers differ from the source's;
     * the result reflects the bar only after syncPictureInfos().
     */
    public final boolean hasChanges() {
        return !ClipUtils.isEqual(this.sourceWall.stickers, this.pictureWall.stickers);
    }

    /**
     * Replaces the working copy's stickers with the bar's current pieces, sorted by start time.
     */
    public final void syncPictureInfos() {
        this.pictureWall.stickers.clear();
        this.pictureWall.stickers.addAll(this.getPictureInfos());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setCallback(Callback listener) {
        this.callback = listener;
    }

    /**
     * Must be called before setup(), which throws IllegalArgumentException otherwise.
     */
    public void setPictureWall(PictureWall picture) {
        this.pictureWallController = picture;
    }

    /**
     * Marker type; the exit paths cast the registered callback to MergeProgressListener to reach
     * the activity.
     */
    public interface Callback {
    }
}

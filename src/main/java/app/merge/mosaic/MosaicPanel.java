/*
 * Runs a timeline panel for placing mosaic effects over time ranges of a single clip, shown with a
 * live preview. bind must run first: it sets the player, the mosaic wall (MosaicView) and a
 * working copy of the clip, then fills the MultiTrackBar with one piece per existing effect. Track
 * bar listeners keep selectedPieceId, the add/delete button, the time label and the wall's
 * selection in step, and selecting or adding a piece opens a MosaicEditorView in the activity's
 * range container. On save, syncMosaicInfo rebuilds the copy's effects from the track bar pieces.
 * The copy is then compared with the original clip and only a changed clip is pushed to the
 * editor. Static accessors expose the package-private state to other classes.
 */
package app.merge.mosaic;

import app.media.bytes.MediaUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.util.Logger;
import app.mosaic.edit.MosaicItem;
import app.mosaic.edit.MosaicView;
import app.editor.export.MergeEventTracker;
import app.editor.export.MergeViewSwitchListener;
import app.editor.timeline.ClipUtils;
import app.editor.project.Timeline;
import app.editor.project.Clip;
import app.editor.preview.ThumbnailTimelineView;
import mosaic.timeline.MosaicTimelineItem;
import app.timeline.track.Segment;
import app.timeline.track.Piece;
import app.editor.export.PendingMergeAction;
import app.filter.blur.mosaic.MosaicStyle;
import app.media.text.CommonUtils;
import video.edit.prefs.CaptionPrefs;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.multitrack.MultiTrackBar;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The thumbnail strip built by ThumbnailTimelineView (timelineView) is placed inside the track
 * bar, so scrolling and time in the strip and the track bar stay tied.
 */
public class MosaicPanel extends ThumbnailTimelineView implements View.OnClickListener {
    Context context;
    private ImageView addButton;
    private ImageView pointerView;
    MergeMediaPlayer mediaPlayer;
    MultiTrackBar trackBar;
    private MosaicEditorView rangeView;
    MosaicView mosaicWall;
    private View pointerLine;
    TextView timeText;
    private TextView rightTimeText;
    /**
     * Set in bind from the clip's duration. It caps seeks, sets the track bar's maximum and feeds
     * both time labels.
     */
    long totalDuration = 0;
    /**
     * Last state pushed to the pointer, line, label and button, so the space-check listener
     * touches the views only when availability flips.
     */
    private boolean spaceAvailable = true;
    private Timeline layerSource;
    /**
     * Working copy whose effects list is rebuilt from the track bar. originalData keeps the passed
     * clip so ClipUtils.isEqual can tell whether anything changed.
     */
    private Clip mosaicData;
    private MosaicToolCallback callback;
    long currentTime;
    private Clip originalData;
    /**
     * True when the selected piece was created by the add button. applyStyle and discardNewPiece
     * then drop the piece instead of restyling it.
     */
    boolean isNewPiece;
    /**
     * -1 means no selection. While it is 0 or more, the add button acts as a delete button.
     */
    long selectedPieceId = -1;
    boolean isDirty;
    private boolean fromToolView;
    private MosaicPromptView startHint;
    MosaicPromptView zoomHint;
    private MosaicStyle selectedStyle;
    private ValueAnimator animator;
    boolean adjusting;
    /**
     * Both lists are cleared on each bind. Ids in removedIds are skipped by getMosaicInfo and
     * taken off the wall on commit, while addedIds are taken off the wall when the user gives up
     * the changes.
     */
    private List<Long> addedIds = new ArrayList<>();
    private List<Long> removedIds = new ArrayList<>();
    private PendingMergeAction pageHost;

    public MosaicPanel(Context context) {
        super(context, null, 0);
        this.context = context;
        View.inflate(this.context, R.layout.vids_merge_mosaic_tool_layout, this);

        ((ImageView) findViewById(R.id.merge_mosaic_close)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.merge_mosaic_confirm)).setOnClickListener(this);

        trackBar = (MultiTrackBar) findViewById(R.id.merge_mosaic_multi_track_bar);
        // -1 is MATCH_PARENT width; the height comes from the snippet background dimension.
        trackBar.addPictureWall(timelineView, new LinearLayout.LayoutParams(-1,
                getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_height)));
        // Seeks only once a move has ended and the time is within the clip. The first segment in
        // the list becomes the selection, and an empty list clears it.
        trackBar.setMultiTrackMoveListener((time, list, ended) -> {
            if (ended && time <= totalDuration && mediaPlayer != null) {
                mediaPlayer.seekTo((int) time);
            }
            if (list.size() > 0) {
                addButton.setImageResource(R.drawable.vids_merge_delete_icon);
                selectedPieceId = ((Segment) list.get(0)).segmentId;
                mosaicWall.selectItem(selectedPieceId);
            } else {
                addButton.setImageResource(R.drawable.vids_caption_editor_add_icon_bg);
                selectedPieceId = -1;
                mosaicWall.clearSelection();
            }
            currentTime = time;
            timeText.setText(RangeSeekBarContainer.formatTime(currentTime, totalDuration));

        });
        trackBar.setMoveListener(new RangeLabelListener(this));
        trackBar.setDragListener(new NoOpRangeListener(this));
        // Adding stays enabled when the track bar reports room or a piece is selected, since the
        // button then deletes instead of adding. For example, no room and selectedPieceId -1 greys
        // the line and label and disables the pointer and the button.
        trackBar.setSpaceCheckListener(spaceFound -> {
            boolean available = spaceFound || selectedPieceId >= 0;
            if (spaceAvailable != available) {
                pointerLine.setBackgroundColor(available ?
                        getResources().getColor(R.color.vids_colorAccent) :
                        getResources().getColor(R.color.vids_caption_no_space_to_add_anchor_line_color));
                timeText.setTextColor(available ?
                        getResources().getColor(R.color.vids_colorAccent) :
                        getResources().getColor(R.color.vids_caption_no_space_to_add_center_time_color));
                pointerView.setEnabled(available);
                addButton.setEnabled(available);
                spaceAvailable = available;
            }
        });
        // Reacts only while neither ended nor clicked is set. Playback is paused before the
        // piece's range and style are loaded into the range view.
        trackBar.setSelectListener((list, ended, clicked) -> {
            if (!(ended || clicked)) {
                long pieceId = ((Segment) list).segmentId;
                if (mediaPlayer != null) {
                    mediaPlayer.pauseRender();
                }
                selectedPieceId = pieceId;
                // Non-positive ids are only logged, so the selection is stored but no editor
                // opens.
                if (pieceId > 0) {
                    Pair<Long, Long> range = trackBar.findGap(pieceId);
                    Piece piece = (Piece) trackBar.findSegmentById(pieceId);
                    rangeView.setTimeRange(piece, range);
                    isNewPiece = false;
                    mosaicWall.selectItem(((Segment) piece).segmentId);
                    // The piece's current wall style is kept in selectedStyle so applyStyle can
                    // later write it back with its label.
                    selectedStyle = mosaicWall.getItemStyle(((Segment) piece).segmentId);
                    rangeView.selectTexture(selectedStyle);
                    trackBar.setSegmentText(pieceId, buildStyleLabel(selectedStyle));
                    showRangeView();
                } else {
                    Logger.warn("MosaicToolView", "the caption your edit is not exist!!");
                }
            }
        });
        pointerView = findViewById(R.id.merge_mosaic_pointer);
        pointerLine = findViewById(R.id.merge_mosaic_pointer_line);
        timeText = findViewById(R.id.merge_mosaic_time);
        rightTimeText = findViewById(R.id.merge_mosaic_right_time);
        addButton = findViewById(R.id.merge_mosaic_add_btn);
        addButton.setOnClickListener(this);

        // One range view is created per panel and reused. showRangeView adds it to the activity's
        // container each time a piece is edited.
        rangeView = new MosaicEditorView(this.context);
        rangeView.setCallback(new MosaicPanelListener(this));

    }

    /**
     * Acts only on a piece added in this pass that confirmSelectedPiece has not marked; if the
     * wall has no item for the id, nothing happens.
     */
    public static void discardNewPiece(MosaicPanel panel) {
        MosaicItem item = panel.mosaicWall.getItem(panel.selectedPieceId);
        if (item != null && panel.isNewPiece && !item.confirmed) {
            panel.trackBar.removePiece(panel.selectedPieceId);
            panel.mosaicWall.removeItem(panel.selectedPieceId);
        }
    }

    /**
     * Writes the range view's times to the selected piece and returns true, or shows a toast and
     * returns false. For example, 3000 to 3000 gives the time warning, and 2000 to 2500 (500 ms)
     * gives the duration prompt. With totalDuration 12345, an end of 12300 is widened to 12345.
     */
    public static boolean applyTimeRange(MosaicPanel panel) {
        long startTime = panel.rangeView.getStartTime();
        long endTime = panel.rangeView.getEndTime();
        int messageId;
        if (startTime >= endTime) {
            messageId = R.string.vids_subtitles_time_warn;
        } else if (startTime + 1000 <= endTime) {
            // an end at the duration rounded down to 100 ms snaps to the full duration
            long end = endTime == panel.totalDuration / 100 * 100 ? panel.totalDuration : endTime;
            panel.trackBar.updateSegmentRange(panel.selectedPieceId, startTime, end);
            return true;
        } else {
            // a piece has to last at least one second
            messageId = R.string.vids_subtitle_duration_limit_prompt;
        }
        // The application context is used, so the toast does not depend on this view's context.
        MediaUtils.showLongToast(VidsMakerApplication.appContext, messageId);
        return false;
    }

    /**
     * A null clip returns at once and leaves every field untouched, so later calls still see
     * whatever the previous bind set.
     */
    public void bind(MergeMediaPlayer mediaPlayer, Timeline layerSource, Clip moveClip, PendingMergeAction host) {
        if (moveClip == null) {
            return;
        }
        addedIds.clear();
        removedIds.clear();
        this.mediaPlayer = mediaPlayer;
        this.layerSource = layerSource.copy();
        this.originalData = moveClip;
        this.mosaicData = moveClip.copy();
        // Thumbnails and playback run on a one-clip timeline that shares the layer source's focus,
        // so the preview shows only this clip.
        Timeline mosaicTimeline = new Timeline();
        mosaicTimeline.focus.copyFrom(this.layerSource.focus);
        mosaicTimeline.clips = Collections.singletonList(mosaicData);
        this.mediaPlayer.setEnableScaleAndMove(true);
        mosaicWall = this.mediaPlayer.getMosaicWall();
        mosaicWall.resetStyle();
        mosaicWall.enabled = true;
        setPlayer(mediaPlayer, 0, 8, mosaicTimeline);
        pageHost = host;
        totalDuration = ClipUtils.getDuration(0, originalData);
        // Pixels per time unit: one thumbnail frame width covers 2000 units. For example, a 100 px
        // frame gives 0.05, so 10 seconds (10000 ms) span 500 px.
        double ratio = getResources()
                .getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_frame_width) / 2000D;
        loadThumbnails(mosaicTimeline, 0, ratio);
        trackBar.setRatio(ratio);
        trackBar.setMaxDuration(totalDuration);
        rightTimeText.setText(RangeSeekBarContainer.formatTime(totalDuration, totalDuration));
        List<MosaicTimelineItem> mosaicEffects = mosaicData.getEffects();
        // An effect without a mosaicItem is still placed on the track and labelled as BLUR.
        for (MosaicTimelineItem ele : mosaicEffects) {
            MosaicStyle style = MosaicStyle.BLUR;
            if (ele.mosaicItem != null) {
                style = ele.mosaicItem.style;
            }
            trackBar.addPiece(ele.trackId, ele.itemId,
                    buildStyleLabel(style), ele.startTime, ele.endTime);
        }
        trackBar.updateSelection(true);
        // The zoom hint appears while the stored flag is true, which is also its default when
        // unset.
        if (mediaPlayer != null && CaptionPrefs.getInstance(getContext()).getPreferences()
                .getBoolean("k_mrg_msc_zmng_bbbl", true)) {
            startHint = new MosaicPromptView(context);
            startHint.showZoomHint(mediaPlayer, false);
        }
        // The report's source says whether the zoom happened after a piece editor was opened
        // (fromToolView) or from the toolbar.
        mediaPlayer.setOnScaleAndMoveListener(() -> CommonUtils.reportEvent("event",
                "merge_mosaic_zoom_in",
                "source", fromToolView ? "toolview" : "toolbar", "other"));
    }

    @Override
    public void hide() {
        // Syncs the effects, writes the clip into the copied layer source, then hands that
        // timeline to the pending action under the "function_mosaic" name and runs it.
        syncMosaicInfo();
        layerSource.updateClip(mosaicData);
        pageHost.outputName = "function_mosaic";
        pageHost.preparePending(this.layerSource, 0, 0, this);
        pageHost.runPending();
    }

    /**
     * Undoes the player state set in bind and showRangeView, dismisses both hints, lets the
     * activity leave the function, and cancels any running zoom animation.
     */
    private void exitEditing() {
        mediaPlayer.setEnableScaleAndMove(false);
        mediaPlayer.resetZoom();
        mosaicWall.enabled = false;
        if (startHint != null) {
            startHint.dismiss();
        }
        if (zoomHint != null) {
            zoomHint.dismiss();
        }
        if (callback != null) {
            MergeViewSwitchListener listener = (MergeViewSwitchListener) callback;
            MergeVideoAndImageActivity.setToolViewShowing(listener.activity, false);
            listener.resetPlayerView();
            MergeVideoAndImageActivity.onFunctionExit(listener.activity);
        }
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Leaves the range view and returns to the track view without leaving the tool, so a later
     * zoom is reported as coming from the toolbar.
     */
    void resumeEditing() {
        fromToolView = false;
        if (zoomHint != null) {
            zoomHint.dismiss();
        }
        if (callback != null) {
            ((MergeViewSwitchListener) callback).resetPlayerView();
        }
    }

    /**
     * Hides the tool view and shows the range view in the activity's container with the player
     * controls off. While the slide flag holds, scale and move are turned off and the player zooms
     * from 1.0 to 1.1 over 500 ms.
     */
    private void showRangeView() {
        fromToolView = true;
        if (callback != null) {
            MergeViewSwitchListener listener = (MergeViewSwitchListener) callback;
            listener.view.getView().setVisibility(View.GONE);
            MergeVideoAndImageActivity.getRangeContainer(listener.activity).setVisibility(View.VISIBLE);
            MergeVideoAndImageActivity.getRangeContainer(listener.activity).addView(rangeView);
            MergeVideoAndImageActivity.getMergePlayer(listener.activity).setMediaControllerEnable(false);
        }
        if (startHint != null) {
            startHint.dismiss();
        }
        if (mediaPlayer != null && CaptionPrefs.getInstance(getContext()).getPreferences()
                .getBoolean("k_mrg_msc_sld_bbbl", true)) {
            mediaPlayer.setEnableScaleAndMove(false);
            animator = ValueAnimator.ofFloat(1.f,1.1f).setDuration(500);
            animator.addListener(new MosaicPanelAnimatorListener(this));
            animator.addUpdateListener(animation -> {
                mediaPlayer.setPlayerZoom((float) animation.getAnimatedValue());
            });
            animator.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merge_mosaic_close:
                confirmExit();
                Bundle b = new Bundle();
                b.putString("page", "merge_function_mosaic_page");
                b.putString("btn", "close");
                MediaUtils.reportEvent("click", b);
                break;
            case R.id.merge_mosaic_confirm:
                saveAndFinish();
                MergeEventTracker.reportMosaicConfirm();
                break;
            case R.id.merge_mosaic_add_btn:
                // A selected piece is deleted: it leaves the track at once, while its wall item
                // stays until commit removes everything in removedIds.
                if (selectedPieceId >= 0) {
                    // deleting
                    trackBar.removePiece(selectedPieceId);
                    mosaicWall.clearSelection();
                    removedIds.add(selectedPieceId);
                    addButton.setImageResource(R.drawable.vids_caption_editor_add_icon_bg);
                    selectedPieceId = -1;
                    CommonUtils.reportEvent("page",
                            "merge_function_mosaic_page",
                            "btn", "delete",
                            "click");
                } else {
                    // adding
                    if (mediaPlayer != null) {
                        mediaPlayer.pauseRender();
                    }
                    // Asks for a 2000-length piece at the pointer. An id of 0 means no piece was
                    // placed, and the duration prompt is shown instead.
                    long musicPieceId = trackBar.addPieceAtCurrentTime(2000);
                    if (musicPieceId == 0) {
                        MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_subtitle_duration_limit_prompt);
                    } else {
                        Pair<Long, Long> range = trackBar.findGap(musicPieceId);
                        Piece piece = (Piece) trackBar.findSegmentById(musicPieceId);
                        rangeView.setTimeRange(piece, range);
                        selectedPieceId = musicPieceId;
                        isNewPiece = true;
                        showRangeView();
                        // The wall item is created after the range view opens, and its default
                        // style is read back to set both the texture choice and the track label.
                        mosaicWall.addItem(musicPieceId);
                        rangeView.selectTexture(mosaicWall.getItemStyle(musicPieceId));
                        trackBar.setSegmentText(musicPieceId, buildStyleLabel(mosaicWall.getItemStyle(musicPieceId)));
                        addedIds.add(musicPieceId);
                    }
                    CommonUtils.reportEvent("page",
                            "merge_function_mosaic_page",
                            "btn", "add",
                            "click");
                }
                break;
        }
    }

    /**
     * An unchanged clip exits at once. Otherwise a dialog offers save, which goes through
     * saveAndFinish, or giving up, which takes this pass's added items off the wall before
     * exiting.
     */
    private void confirmExit() {
        syncMosaicInfo();
        if (!ClipUtils.isEqual(originalData, mosaicData)) {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitleVisible(false);
            dialog.setCloseButtonVisible(false);
            View itemView = LayoutInflater.from(context).inflate(R.layout.vids_emoji_dialog_layout, null);
            TextView tipsView = (TextView) CommonUtils.setVisibilityAndFind(itemView, R.id.emoji_title,
                    View.GONE, R.id.emoji_message);
            tipsView.setText(R.string.vids_cut_save_query);
            dialog.setCustomView(itemView);
            dialog.setPositiveButton(R.string.vids_common_save, (dialogInterface, which) -> {
                dialogInterface.dismiss();
                saveAndFinish();
                MergeEventTracker.reportBackDialogConfirm("function_mosaic");
            });
            dialog.setNegativeButton(R.string.vids_cut_save_query_giveup, (dialogInterface, which) -> {
                removeIds(addedIds);
                dialogInterface.dismiss();
                exitEditing();
            });
            CommonUtils.showDialog(dialog, true, "function_mosaic");
        } else {
            exitEditing();
        }
    }

    /**
     * Called from reset while a piece editor is open. A new piece is removed from track and wall,
     * and an existing one gets selectedStyle applied to both.
     */
    void applyStyle() {
        if (isNewPiece) {
            trackBar.removePiece(selectedPieceId);
            mosaicWall.removeItem(selectedPieceId);
        } else {
            mosaicWall.setItemStyle(selectedPieceId, selectedStyle);
            trackBar.setSegmentText(selectedPieceId, buildStyleLabel(selectedStyle));
        }
    }

    private void saveAndFinish() {
        syncMosaicInfo();
        if (!ClipUtils.isEqual(originalData, mosaicData)) {
            commitEdits();
        } else {
            exitEditing();
        }
    }

    /**
     * Relies on syncMosaicInfo having run first, as it does in each caller. Deleted ids leave the
     * wall before the clip reaches the editor, and the tool then exits.
     */
    private void commitEdits() {
        removeIds(removedIds);
        if (callback != null) {
            Clip clip = mosaicData;
            MergeVideoAndImageActivity.getEditor(((MergeViewSwitchListener) callback).activity).updateClip(clip);
        }
        exitEditing();
    }

    /**
     * Builds the track label: the text "style" with an image span over all of it. The image is the
     * style's icon, sized to the text height at 12 dp. A null style gives an empty label, and any
     * style other than RECT or HEXAGON uses the blur icon.
     */
    SpannableStringBuilder buildStyleLabel(MosaicStyle style) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (style == null) {
            return builder;
        }
        builder.append("style");
        Paint paint = new Paint();
        paint.setTextSize(MediaUtils.dpToPx(getContext(), 12.0F));
        Rect rect = new Rect();
        paint.getTextBounds("style", 0, "style".length(), rect);
        int resId = R.drawable.vids_mosaic_texture_blur_pressed;
        if (style == MosaicStyle.RECT) {
            resId = R.drawable.vids_mosaic_texture_square_pressed;
        } else if (style == MosaicStyle.HEXAGON) {
            resId = R.drawable.vids_mosaic_texture_hexagon_pressed;
        }
        Bitmap bitmap = MediaUtils.decodeSampledBitmap(getContext(), resId, rect.height(), rect.height());
        MosaicImageSpan span = new MosaicImageSpan(getContext(), bitmap);
        builder.setSpan(span, 0, "style".length(), 1);
        return builder;
    }

    @Override
    public void onScrolled(int scrolledX, int scrolledY) {
        // Only the horizontal offset is forwarded; vertical scroll is ignored.
        trackBar.scrollHorizontalBy(scrolledX);
    }

    @Override
    public void setPageIndex(int pageIndex) {
        // The page index is treated as a time, both for currentTime and for scrolling the track
        // bar.
        currentTime = pageIndex;
        trackBar.scrollToTime(pageIndex, false);
    }

    @Override
    public void start() {
        MergeEventTracker.reportMosaicConfirm();
    }

    @Override
    public void stop() {
        // Saves the pieces into the clip and commits it to the editor, which also exits the tool.
        syncMosaicInfo();
        commitEdits();
    }

    @Override
    public void reset() {
        // While the range view is on screen, back out of the piece editor only. Otherwise behave
        // like the close button.
        if (rangeView.isAttachedToWindow()) {
            applyStyle();
            resumeEditing();
        } else {
            confirmExit();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    private void removeIds(List<Long> ids) {
        // A null or empty list, or no wall yet (before bind), does nothing.
        if (ids == null || ids.isEmpty() || mosaicWall == null) {
            return;
        }
        for (Long id : ids) {
            mosaicWall.removeItem(id);
        }
    }

    private void syncMosaicInfo() {
        // The clip's effects list is cleared and refilled in place, so it always mirrors the track
        // bar at the time of the call.
        mosaicData.getEffects().clear();
        mosaicData.getEffects().addAll(getMosaicInfo());
    }

    private List<MosaicTimelineItem> getMosaicInfo() {
        ArrayList<MosaicTimelineItem> mosaicList = new ArrayList<>();
        // Keeps only pieces that are not deleted and still have a wall item. For example, pieces
        // 5, 6 and 7 with 6 in removedIds and no wall item for 7 give a single effect for 5,
        // carrying its layer, start and end.
        for (Segment list : trackBar.getAllPieces()) {
            // skip the mosaic pieces which have been removed.
            if (removedIds.contains(((Segment) list).segmentId)) {
                continue;
            }
            MosaicItem item = mosaicWall.getItem(((Segment) list).segmentId);
            if (item == null) {
                continue;
            }
            MosaicTimelineItem mosaicItem = new MosaicTimelineItem();
            mosaicItem.itemId = ((Segment) list).segmentId;
            mosaicItem.trackId = list.layer;
            mosaicItem.startTime = list.start;
            mosaicItem.endTime = list.end;
            mosaicItem.mosaicItem = item;
            mosaicList.add(mosaicItem);
        }
        return mosaicList;
    }

    public void setCallback(MosaicToolCallback callback) {
        this.callback = callback;
    }

    public interface MosaicToolCallback {
        void resetPlayerView();
    }

    /**
     * Static accessors give other classes in the package read and write access to the panel's
     * state.
     */
    public static TextView getTimeText(MosaicPanel panel) {
        return panel.timeText;
    }

    public static long getCurrentTime(MosaicPanel panel) {
        return panel.currentTime;
    }

    public static long getTotalDuration(MosaicPanel panel) {
        return panel.totalDuration;
    }

    public static MergeMediaPlayer getMediaPlayer(MosaicPanel panel) {
        return panel.mediaPlayer;
    }

    public static Context getViewContext(MosaicPanel panel) {
        return panel.context;
    }

    public static MosaicPromptView getZoomHint(MosaicPanel panel) {
        return panel.zoomHint;
    }

    public static void setZoomHint(MosaicPanel panel, MosaicPromptView zoomHint) {
        panel.zoomHint = zoomHint;
    }

    public static MosaicView getMosaicWall(MosaicPanel panel) {
        return panel.mosaicWall;
    }

    public static MultiTrackBar getTrackBar(MosaicPanel panel) {
        return panel.trackBar;
    }

    public static long getSelectedPieceId(MosaicPanel panel) {
        return panel.selectedPieceId;
    }

    public static boolean isNewPiece(MosaicPanel panel) {
        return panel.isNewPiece;
    }

    public static boolean isDirty(MosaicPanel panel) {
        return panel.isDirty;
    }

    /**
     * Despite the name, this only sets isDirty, which isDirty() reads back.
     */
    public static void setPendingSave(MosaicPanel panel, boolean dirty) {
        panel.isDirty = dirty;
    }

    public static boolean isAdjusting(MosaicPanel panel) {
        return panel.adjusting;
    }

    public static void setAdjusting(MosaicPanel panel, boolean adjusting) {
        panel.adjusting = adjusting;
    }

    public static void runApplyStyle(MosaicPanel panel) {
        panel.applyStyle();
    }

    public static void resumeEditingOf(MosaicPanel panel) {
        panel.resumeEditing();
    }

    public static SpannableStringBuilder mapStyle(MosaicPanel panel, MosaicStyle style) {
        return panel.buildStyleLabel(style);
    }

    /**
     * The confirmed piece keeps its wall item: discardNewPiece no longer takes it off.
     */
    public static void confirmSelectedPiece(MosaicPanel panel) {
        // A missing wall item is ignored, leaving nothing marked.
        MosaicItem item = panel.mosaicWall.getItem(panel.selectedPieceId);
        if (item != null) {
            item.confirmed = true;
        }
    }
}

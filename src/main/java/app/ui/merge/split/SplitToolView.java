/*
 * Splits one clip of the merge timeline into two at the playhead of a multi-track bar. bind copies
 * the timeline and clip, previews the copied clip on its own and loads its thumbnails. Scrolling
 * the bar updates currentPosition, the time label and whether a split is allowed. split cuts the
 * copy's range and its mosaic effects at the playhead, inserts the second half after the first,
 * and pushes the result into the activity's timeline and clip adapter before closing the panel.
 * bind must run before split or hide, because both work on the copies that bind makes.
 */
package app.ui.merge.split;

import app.core.storage.task.ThreadUtils;
import app.editor.clipid.ClipIdGenerator;
import app.editor.export.MergeEventTracker;
import app.editor.export.PendingMergeAction;
import app.editor.export.MergeBackListener;
import app.editor.preview.ThumbnailTimelineView;
import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.guide.GuideBubbleWindow;
import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.model.merge.trim.TrimRange;
import mosaic.timeline.MosaicTimelineItem;
import video.edit.prefs.CaptionPrefs;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.multitrack.MultiTrackBar;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SplitToolView extends ThumbnailTimelineView implements View.OnClickListener {
    /**
     * Playhead time last reported by the bar or set by setPageIndex; SplitTimeListener shows it
     * when a drag starts.
     */
    public long currentPosition;
    /**
     * Timeline duration of the selected clip, set in bind. While it is zero the split controls
     * stay disabled, since no time can be at least 1000 from the start and also 1000 before the
     * end.
     */
    public long duration = 0;
    public TextView currentTimeText;
    public TextView rightTimeText;
    public MultiTrackBar multiTrackBar;
    public Callback callback;
    public View closeButton;
    public View confirmButton;
    public ImageView pointerView;
    public View pointerLine;
    public ImageView addButton;

    /**
     * Pending editor that hide feeds with the copied timeline.
     */
    public PendingMergeAction editor;
    /**
     * Working copies made in bind; the activity's timeline stays unchanged until split copies this
     * timeline into it.
     */
    public Timeline timeline;
    public Clip selectedClip;
    /**
     * Position of selectedClip in the copied timeline; split inserts the new second clip right
     * after it.
     */
    public int selectedIndex;
    public MergeMediaPlayer player;

    public Context context;


    public SplitToolView(Context context) {
        super(context, null, 0);
        this.context = context;
        inflate(this.context, R.layout.vids_merge_split_tool_layout, this);

        closeButton = findViewById(R.id.merge_split_close);
        closeButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.merge_split_confirm);
        confirmButton.setOnClickListener(this);

        multiTrackBar = findViewById(R.id.merge_split_multi_track_bar);
        multiTrackBar.addPictureWall(timelineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().
                getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_height)));
        // Fires as the bar scrolls. Only user scrolls that stay within the duration seek the
        // player, but every report updates the position and the label. A split needs at least 1000
        // on each side: with duration 10000, time 500 disables the pointer and add button, while
        // time 5000 enables them.
        multiTrackBar.setMultiTrackMoveListener((currentTime, segments, fromUser) -> {
            if (fromUser && currentTime <= duration) {
                if (player != null) {
                    player.seekTo((int) currentTime);
                }
            }
            currentPosition = currentTime;
            currentTimeText.setText(RangeSeekBarContainer.formatTime(currentTime, duration));
            boolean enable = currentTime >= 1000 && duration - currentTime >= 1000;
            pointerLine.setBackgroundColor(enable ? getResources().getColor(R.color.vids_colorAccent) : getResources().getColor(R.color.vids_caption_no_space_to_add_anchor_line_color));
            currentTimeText.setTextColor(enable ? getResources().getColor(R.color.vids_colorAccent) : getResources().getColor(R.color.vids_caption_no_space_to_add_center_time_color));
            pointerView.setEnabled(enable);
            addButton.setEnabled(enable);
        });
        // Segment drags update the time label through this listener, which reads this view's
        // fields.
        multiTrackBar.setMoveListener(new SplitTimeListener(this));
        // The move listener above uses pointerView, pointerLine, addButton and currentTimeText,
        // which are only looked up here, so the bar must not report a move before these lines run.
        pointerView = findViewById(R.id.merge_split_pointer);
        pointerLine = findViewById(R.id.merge_split_pointer_line);
        addButton = findViewById(R.id.merge_split_add);

        currentTimeText = findViewById(R.id.merge_split_current_time);
        rightTimeText = findViewById(R.id.merge_split_right_time);
    }

    /**
     * Preferences key that records whether the split guide bubble has been shown.
     */
    private static final String KEY_SHOW_SPLIT_BUBBLE = "k_msbe";

    /**
     * Prepares the tool for one clip; a null clip returns at once and leaves all state unset.
     */
    public void bind(MergeMediaPlayer player, Timeline tl, Clip clip, PendingMergeAction editor) {
        if (clip == null) {
            return;
        }

        this.player = player;
        // Working on copies keeps the caller's timeline and clip unchanged if the tool is closed
        // without splitting.
        this.timeline = tl.copy();
        this.selectedClip = clip.copy();
        // indexOf compares with equals. If the copy is not found, binding stops here, before the
        // player preview, duration and editor are set.
        selectedIndex = this.timeline.clips.indexOf(this.selectedClip);
        if (selectedIndex == -1) {
            return;
        }

        // A clip trimmed in remove-middle mode cannot be split, so the user is shown a toast and
        // the copy is reset to a plain range over the whole clip, from 0 to its duration.
        if (selectedClip.range.mode == TrimRange.REMOVE_MIDDLE) {
            MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_merge_split_conflict_with_remove_middle);
            selectedClip.range.mode = TrimRange.COMMON;
            selectedClip.setRange(0, selectedClip.duration);
        }

        // Preview timeline that holds only the selected clip and keeps the original focus, so the
        // bar and player show that clip alone starting at time 0.
        Timeline pendingTimeline = new Timeline();
        pendingTimeline.focus.copyFrom(this.timeline.focus);
        pendingTimeline.clips = Collections.singletonList(selectedClip);

        setPlayer(player, 0, 5, pendingTimeline);

        // The duration is read after any range reset above, so it matches the range that will be
        // split.
        this.duration = ClipUtils.getDuration(0, selectedClip);
        this.editor = editor;
        int maxTrimStepSideWidth = getResources().getDimensionPixelSize(R.dimen.vids_edit_video_snippet_bg_frame_width);
        // Scale shared by the thumbnails and the bar so they line up; one frame width spans 2000
        // time units, so a 120-pixel frame gives 0.06.
        double ratio = maxTrimStepSideWidth / 2000.0;
        loadThumbnails(pendingTimeline, 0, ratio);
        multiTrackBar.setRatio(ratio);
        multiTrackBar.setMaxDuration(duration);
        rightTimeText.setText(RangeSeekBarContainer.formatTime(duration, duration));

        multiTrackBar.updateSelection(false);

        // The bubble is shown only once. The flag is written only after the bubble shows, so if
        // the view is detached or the context is not an Activity, the bubble can still appear on a
        // later bind.
        boolean splitBubbleShowed = CaptionPrefs.getInstance(context).getPreferences().getBoolean(KEY_SHOW_SPLIT_BUBBLE, false);
        if (!splitBubbleShowed) {
            // Runs 200 after bind and checks attachment again, since the view may have been
            // removed in between.
            confirmButton.postDelayed(() -> {
                if (isAttachedToWindow() && confirmButton != null) {
                    if (this.context instanceof Activity) {
                        GuideBubbleWindow guideBubbleWindow = new GuideBubbleWindow((Activity) this.context);
                        String bubbleText = getContext().getString(R.string.vids_merge_split_bubble_text);
                        View anchor = confirmButton;
                        GuideBubbleWindow.BubbleItem bubble = new GuideBubbleWindow.BubbleItem();
                        if (anchor != null) {
                            bubble.a = anchor;
                        }
                        if (bubbleText != null) {
                            bubble.b = bubbleText;
                        }
                        bubble.c = Gravity.BOTTOM;
                        guideBubbleWindow.bubbles.add(bubble);
                        guideBubbleWindow.show();
                        CaptionPrefs.getInstance(context).putBoolean2(KEY_SHOW_SPLIT_BUBBLE, true);
                    }
                }
            }, 200);
        }
    }

    /**
     * Writes the edited clip into the copied timeline and runs it through the pending editor under
     * the name function_split; the activity's timeline is not changed here.
     */
    @Override
    public void hide() {
        //update pending timeline.
        timeline.updateClip(selectedClip);
        editor.outputName = "function_split";
        editor.preparePending(timeline, 0, 0, this);
        editor.runPending();
    }

    /**
     * Hides the function panel and detaches the tool 300 later. The callback must be a
     * MergeBackListener or the cast throws. The close event is reported even when there is no
     * callback.
     */
    public final void close() {
        if (callback != null) {
            MergeBackListener splitCallback = (MergeBackListener) callback;
            MergeVideoAndImageActivity.hideFunctionPanel(splitCallback.activity);
            ThreadUtils.postDelayed(() -> splitCallback.detachTool(), 300L);
        }

        CommonUtils.reportEvent("page", "merge_function_split_page",
                "btn", "close",
                "click");
    }

    /**
     * Requires bind to have run. Reads the playhead from the bar, not from currentPosition.
     */
    public final void split() {
        // Source times of the current range; the first half keeps the start and the second half
        // keeps the end.
        long startTime = selectedClip.range.start;
        long endTime = selectedClip.range.end;

        long currentTime = multiTrackBar.getCurTime();

        // The split point is converted from timeline to source time for setRange. The range edges
        // go the other way, so the check below compares timeline times.
        long srcSplitPointTime = ClipUtils.timelineToSource(0, selectedClip, (int) currentTime);
        long srcStartTime = ClipUtils.sourceToTimeline(0, selectedClip, startTime);
        long srcEndTime = ClipUtils.sourceToTimeline(0, selectedClip, endTime);

        // Each part must last at least 1000. With the range starting at timeline 0, a split at 800
        // shows a toast and changes nothing.
        if ((currentTime - srcStartTime) < 1000 || (srcEndTime - currentTime) < 1000) {
            MediaUtils.showLongToast(VidsMakerApplication.appContext, R.string.vids_subtitle_duration_limit_prompt);
            return;
        }

        // The effects are copied out and the clip's list is emptied, so they can be shared out
        // between the two halves.
        List<MosaicTimelineItem> timelineItems = new ArrayList<>(selectedClip.getEffects());

        selectedClip.getEffects().clear();

        // The first half keeps the original start and ends at the split point, in plain trim mode.
        selectedClip.range.mode = TrimRange.COMMON;
        selectedClip.setRange(startTime, srcSplitPointTime);

        // The second half is a visible copy with a new clip id, running from the split point to
        // the old end.
        Clip pendingNewClip = selectedClip.copy();
        pendingNewClip.clipId = Timeline.nextId();
        pendingNewClip.setRange(srcSplitPointTime, endTime);
        pendingNewClip.visible = true;

        // Effects that end at or before the split stay on the first half. Effects that span the
        // split are cut into two copies. Later effects are shifted back by the split time.
        // Example, split at 4000: 1000–3000 stays, 2000–6000 becomes 2000–4000 plus 0–2000 with a
        // new item id, and 5000–7000 moves as 1000–3000.
        for (MosaicTimelineItem effect : timelineItems) {
            if (effect.endTime <= currentTime) {
                selectedClip.getEffects().add(effect);
            } else if (effect.startTime < currentTime) {
                MosaicTimelineItem newMosaic = effect.copy();
                newMosaic.endTime = currentTime;
                selectedClip.getEffects().add(newMosaic);

                MosaicTimelineItem newClipMosaic = effect.copy();
                newClipMosaic.startTime = 0;
                newClipMosaic.endTime = Math.max(0, newClipMosaic.endTime - currentTime);
                newClipMosaic.itemId = ClipIdGenerator.generate();
                pendingNewClip.getEffects().add(newClipMosaic);

                // The spanning copy has a new item id, so its mosaic item is registered with the
                // player under that id; without a player it is only added to the clip.
                if (player != null) {
                    player.getMosaicWall().putItem(newClipMosaic.itemId, newClipMosaic.mosaicItem);
                }
            } else {
                // Later effects are changed in place rather than copied, because they now belong
                // only to the second clip.
                effect.startTime = Math.max(0, effect.startTime - currentTime);
                effect.endTime = Math.max(0, effect.endTime - currentTime);
                pendingNewClip.getEffects().add(effect);
            }
        }

        // The trimmed first half replaces the stored clip before the second half is inserted after
        // it.
        timeline.updateClip(selectedClip);

        timeline.clips.add(selectedIndex + 1, pendingNewClip);
        timelineItems.clear();
        if (callback != null) {
            // Hand the split timeline to the activity and insert the new clip into its clip list.
            MergeBackListener splitCallback = (MergeBackListener) callback;
            int newIndex = selectedIndex + 1;
            // The activity's timeline takes over this copy's contents and is normalized and
            // refreshed. The adapter is then told that the split clip changed and that one item
            // was inserted after it.
            MergeVideoAndImageActivity.getTimeline(splitCallback.activity).copyFrom(timeline);
            ClipUtils.normalize(MergeVideoAndImageActivity.getTimeline(splitCallback.activity));
            ClipUtils.refresh(MergeVideoAndImageActivity.getTimeline(splitCallback.activity));
            MergeVideoAndImageActivity.getClipAdapter(splitCallback.activity).notifyItemChanged(newIndex - 1);
            MergeVideoAndImageActivity.getClipAdapter(splitCallback.activity).notifyItemRangeInserted(newIndex, 1);
        }

        // Same closing sequence as close, without the close event.
        if (callback != null) {
            MergeBackListener splitCallback = (MergeBackListener) callback;
            MergeVideoAndImageActivity.hideFunctionPanel(splitCallback.activity);
            ThreadUtils.postDelayed(() -> splitCallback.detachTool(), 300L);
        }
    }

    /**
     * start only reports the confirm event, stop performs the split, and reset closes without
     * splitting.
     */
    @Override
    public void start() {
        MergeEventTracker.reportSplitConfirm();
    }

    @Override
    public void stop() {
        split();
    }

    @Override
    public void reset() {
        close();
    }

    /**
     * Treats the page index as a time and scrolls the bar to it.
     */
    @Override
    public void setPageIndex(int pageIndex) {
        currentPosition = pageIndex;
        multiTrackBar.scrollToTime(currentPosition, false);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Passes outside horizontal scrolling on to the bar.
     */
    @Override
    public void onScrolled(int scrollOffset, int totalScrolled) {
        multiTrackBar.scrollHorizontalBy(scrollOffset);
    }


    /**
     * Interface definition of callback.
     */
    public interface Callback {
    }

    /**
     * close and split cast this callback to MergeBackListener.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Below code are View OnClickListeners.
     */
    @Override
    public void onClick(View v) {
        // Confirm splits and then reports, so the event is reported even when split stopped at the
        // length check.
        if (v == closeButton) {
            close();
        } else if (v == confirmButton) {
            split();
            MergeEventTracker.reportSplitConfirm();
        }
    }
}

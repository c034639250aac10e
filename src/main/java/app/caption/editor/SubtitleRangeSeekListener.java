/*
 * Keeps one time label in the subtitle tool view in step with a segment being resized on the
 * track, and reports the adjustment. On drag start it shows the view's page index formatted
 * against the total duration and logs a slider event. As either edge moves, it shows the new start
 * or end time in that same label.
 */
package app.caption.editor;

import app.media.bytes.MediaUtils;

import android.os.Bundle;

import app.editor.export.MergeEventTracker;
import app.timeline.track.MultiTrackController;
import app.timeline.track.Segment;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

public class SubtitleRangeSeekListener
        implements MultiTrackController.SegmentChangeListener {

    public final SubtitleToolView owner;
    public SubtitleRangeSeekListener(SubtitleToolView view) {
        owner = view;
    }

    @Override
    public void onSegmentDragStart(Segment segment) {
        // Formats the page index, not the segment's own time, with the total duration as the
        // second argument.
        SubtitleToolView.getStartTimeView(owner).setText(RangeSeekBarContainer.formatTime(SubtitleToolView.getPageIndex(owner), SubtitleToolView.getTotalDuration(owner)));
        MergeEventTracker.reportSliderMove("function_subtitle");
        {
            Bundle params = new Bundle();
            params.putString("page", "video_edit_subtitle");
            params.putString("btn", "subtitle_item_adjust");
            MediaUtils.reportEvent("click", params);
        }
    }

    @Override
    public void onSegmentStartChanged(Segment segment, long newStartTime) {
        SubtitleToolView.getStartTimeView(owner).setText(RangeSeekBarContainer.formatTime(newStartTime, SubtitleToolView.getTotalDuration(owner)));
    }

    @Override
    public void onSegmentEndChanged(Segment segment, long newEndTime) {
        // The end time goes into the start-time label too, so the label shows whichever edge moved
        // last.
        SubtitleToolView.getStartTimeView(owner).setText(RangeSeekBarContainer.formatTime(newEndTime, SubtitleToolView.getTotalDuration(owner)));
    }

}

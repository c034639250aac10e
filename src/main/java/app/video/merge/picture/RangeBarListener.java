/*
 * Mirrors segment drags on the multi-track bar into the owner's time text. A start or end change
 * shows the moved edge's time, and a drag start shows the owner's scroll offset. Each value is
 * formatted against the owner's total duration.
 */
package app.video.merge.picture;

import app.timeline.track.MultiTrackController;
import app.timeline.track.Segment;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

public class RangeBarListener implements MultiTrackController.SegmentChangeListener {

    public final PictureToolView owner;

    public RangeBarListener(PictureToolView owner) {
        this.owner = owner;
    }

    @Override
    public void onSegmentStartChanged(Segment segment, long startTime) {
        // update time
        PictureToolView.getTimeText(owner).setText(
                RangeSeekBarContainer.formatTime(startTime, PictureToolView.getTotalDuration(owner)));
    }

    @Override
    public void onSegmentEndChanged(Segment segment, long endTime) {
        // update time
        PictureToolView.getTimeText(owner).setText(
                RangeSeekBarContainer.formatTime(endTime, PictureToolView.getTotalDuration(owner)));
    }

    /**
     * No edge time is passed when a drag begins, so the text shows the current scroll offset
     * instead.
     */
    @Override
    public void onSegmentDragStart(Segment segment) {
        PictureToolView.getTimeText(owner).setText(RangeSeekBarContainer.formatTime(
                PictureToolView.getScrollOffset(owner), PictureToolView.getTotalDuration(owner)));
    }
}

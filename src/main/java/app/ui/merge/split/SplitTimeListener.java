/*
 * Shows segment drags on the multi-track bar in the split tool's current-time label, each time
 * formatted against the tool's duration. A drag start shows the tool's current position, and a
 * start or end change shows the edge that moved.
 */
package app.ui.merge.split;

import app.timeline.track.MultiTrackController;
import app.timeline.track.Segment;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

/**
 * A {@link MultiTrackController.SegmentChangeListener} that is set on the multi track bar as drag listener, and used to update {@link
 * SplitToolView#currentTimeText}.
 */
class SplitTimeListener implements MultiTrackController.SegmentChangeListener {

    /**
     * The tool whose currentTimeText, currentPosition and duration every callback reads, so these
     * must be set before the bar reports a drag.
     */
    private final SplitToolView tool;

    SplitTimeListener(SplitToolView tool) {
        this.tool = tool;
    }

    @Override
    public void onSegmentDragStart(Segment segment) {
        tool.currentTimeText.setText(RangeSeekBarContainer.formatTime(tool.currentPosition, tool.duration));
    }

    @Override
    public void onSegmentStartChanged(Segment segment, long start) {
        tool.currentTimeText.setText(RangeSeekBarContainer.formatTime(start, tool.duration));
    }

    @Override
    public void onSegmentEndChanged(Segment segment, long end) {
        tool.currentTimeText.setText(RangeSeekBarContainer.formatTime(end, tool.duration));
    }
}

/*
 * Keeps the current-time label in step while a segment's edges are dragged on the track. Drag
 * start shows the playhead position, and each start or end change shows the moved edge's time,
 * formatted against the total duration. Drag start also refreshes the tool's speed from the
 * touched segment and reports a slider move.
 */
package merge.speed;

import app.timeline.track.MultiTrackController;
import app.timeline.track.Segment;
import app.editor.export.MergeEventTracker;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

public class RangeDragListener implements MultiTrackController.SegmentChangeListener {

    public final SpeedToolView owner;

    public RangeDragListener(SpeedToolView owner) { this.owner = owner; }

    @Override
    public void onSegmentDragStart(Segment segment) {
        SpeedToolView.getCurrentTimeText(owner).setText(
                RangeSeekBarContainer.formatTime(
                        SpeedToolView.getCurrentPosition(owner),
                        SpeedToolView.getDuration(owner)
                )
        );
        SpeedToolView.updateSpeedFromTrackStatic(owner, segment);
        MergeEventTracker.reportSliderMove("function_speed");
    }

    @Override
    public void onSegmentStartChanged(Segment segment, long start) {
        // Shows the new start rather than the playhead, so the label follows the edge being
        // dragged.
        SpeedToolView.getCurrentTimeText(owner).setText(
                RangeSeekBarContainer.formatTime(
                        start,
                        SpeedToolView.getDuration(owner)
                )
        );
    }

    @Override
    public void onSegmentEndChanged(Segment segment, long endTime) {
        SpeedToolView.getCurrentTimeText(owner).setText(
                RangeSeekBarContainer.formatTime(
                        endTime,
                        SpeedToolView.getDuration(owner)
                )
        );
    }
}

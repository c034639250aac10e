/*
 * Reacts to a whole segment being dragged on the track: at drag start it refreshes the speed tool
 * from that segment and reports the drag, while drag end does nothing.
 */
package merge.speed;

import app.timeline.track.MultiTrackController;
import app.timeline.track.Segment;
import app.editor.export.MergeEventTracker;

public class RangeReleaseListener implements MultiTrackController.SegmentDragListener {

    public final SpeedToolView owner;

    public RangeReleaseListener(SpeedToolView owner) { this.owner = owner; }

    @Override
    public void onSegmentDragStart(Segment segment) {
        SpeedToolView.updateSpeedFromTrackStatic(owner, segment);
        MergeEventTracker.reportDragItem("function_speed");
    }

    @Override
    public void onSegmentDragEnd() { }
}

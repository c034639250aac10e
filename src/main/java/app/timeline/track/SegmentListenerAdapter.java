/*
 * Forwards the controller's resize callbacks to the bar's segmentChangeListener, doing nothing for
 * a callback when no listener is set. Only the drag-start callback also updates the bar's
 * selection first, while start and end changes pass through unchanged.
 */
package app.timeline.track;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.multitrack.MultiTrackBar;

public class SegmentListenerAdapter implements MultiTrackController.SegmentChangeListener {

    public final MultiTrackBar.TrackAdapter owner;

    public SegmentListenerAdapter(MultiTrackBar.TrackAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onSegmentDragStart(Segment segment) {
        owner.bar.updateSelection(true);
        if (owner.bar.segmentChangeListener != null) {
            owner.bar.segmentChangeListener.onSegmentDragStart(segment);
        }
    }

    @Override
    public void onSegmentStartChanged(Segment segment, long start) {
        if (owner.bar.segmentChangeListener != null) {
            owner.bar.segmentChangeListener.onSegmentStartChanged(segment, start);
        }
    }

    @Override
    public void onSegmentEndChanged(Segment segment, long end) {
        if (owner.bar.segmentChangeListener != null) {
            owner.bar.segmentChangeListener.onSegmentEndChanged(segment, end);
        }
    }
}

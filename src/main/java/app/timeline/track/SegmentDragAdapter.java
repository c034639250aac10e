/*
 * Forwards the controller's move callbacks to the bar's segmentDragListener when one is set. Drag
 * start first updates the bar's selection even when no listener exists.
 */
package app.timeline.track;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.multitrack.MultiTrackBar;

public class SegmentDragAdapter implements MultiTrackController.SegmentDragListener {

    public final MultiTrackBar.TrackAdapter owner;

    public SegmentDragAdapter(MultiTrackBar.TrackAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onSegmentDragEnd() {
        if (owner.bar.segmentDragListener != null) {
            owner.bar.segmentDragListener.onSegmentDragEnd();
        }
    }

    @Override
    public void onSegmentDragStart(Segment segment) {
        owner.bar.updateSelection(true);
        if (owner.bar.segmentDragListener != null) {
            owner.bar.segmentDragListener.onSegmentDragStart(segment);
        }
    }
}

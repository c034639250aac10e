/*
 * A segment-drag listener that takes a MosaicPanel but keeps no reference to it; both drag
 * callbacks have empty bodies.
 */
package app.merge.mosaic;

import app.timeline.track.MultiTrackController;
import app.timeline.track.Segment;

public class NoOpRangeListener implements MultiTrackController.SegmentDragListener {
  public NoOpRangeListener(MosaicPanel toolView) {
  }

  @Override
  public void onSegmentDragStart(Segment segment) {

  }

  @Override
  public void onSegmentDragEnd() {

  }
}

/*
 * Keeps a MosaicPanel's time label in step with segment editing on the multi-track timeline. When
 * a drag starts, the label shows the panel's current time. While the segment's start or end moves,
 * it shows the new edge time. Each time is formatted against the panel's total duration.
 */
package app.merge.mosaic;

import app.timeline.track.MultiTrackController;
import app.timeline.track.Segment;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

public class RangeLabelListener implements MultiTrackController.SegmentChangeListener {
  public final MosaicPanel owner;
  public RangeLabelListener(MosaicPanel view) {
    owner = view;
  }

  @Override
  public void onSegmentDragStart(Segment segment) {
    MosaicPanel.getTimeText(owner).setText(RangeSeekBarContainer.formatTime(MosaicPanel.getCurrentTime(owner), MosaicPanel.getTotalDuration(owner)));
  }

  @Override
  public void onSegmentStartChanged(Segment segment, long startTime) {
    MosaicPanel.getTimeText(owner).setText(RangeSeekBarContainer.formatTime(startTime, MosaicPanel.getTotalDuration(owner)));
  }

  @Override
  public void onSegmentEndChanged(Segment segment, long endTime) {
    MosaicPanel.getTimeText(owner).setText(RangeSeekBarContainer.formatTime(endTime, MosaicPanel.getTotalDuration(owner)));
  }
}

package app.merge.mosaic;

import app.timeline.track.MultiTrackController;
import app.timeline.track.Segment;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

/**
 * Keeps the owner's time label in step with a segment drag. Drag start shows the current playback
 * time, and later updates show the moved edge's time, both formatted against the total duration.
 */
public class RangeLabelListener implements MultiTrackController.SegmentChangeListener {
  public final MosaicToolView owner;
  public RangeLabelListener(MosaicToolView view) {
    owner = view;
  }

  @Override
  public void onSegmentDragStart(Segment segment) {
    MosaicToolView.getTimeText(owner).setText(RangeSeekBarContainer.formatTime(MosaicToolView.getCurrentTime(owner), MosaicToolView.getTotalDuration(owner)));
  }

  @Override
  public void onSegmentStartChanged(Segment segment, long startTime) {
    MosaicToolView.getTimeText(owner).setText(RangeSeekBarContainer.formatTime(startTime, MosaicToolView.getTotalDuration(owner)));
  }

  @Override
  public void onSegmentEndChanged(Segment segment, long endTime) {
    MosaicToolView.getTimeText(owner).setText(RangeSeekBarContainer.formatTime(endTime, MosaicToolView.getTotalDuration(owner)));
  }
}

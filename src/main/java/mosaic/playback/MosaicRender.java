/*
 * Selects, on the player's mosaic view, the mosaic effect active at the current playback time.
 * onInit clears any selection. On each progress update while enabled, it maps the timeline time to
 * a clip and a time within that clip, then looks for an effect covering it.
 */
package mosaic.playback;

import app.editor.project.Clip;
import app.editor.project.Timeline;
import app.editor.timeline.ClipUtils;
import app.merge.render.BaseRender;
import app.mosaic.edit.MosaicView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.player.ui.MergeMediaPlayer;
import mosaic.timeline.MosaicTimelineItem;

public class MosaicRender extends BaseRender {

  public MosaicView mosaicWall;

  public MosaicRender(MergeMediaPlayer mediaPlayer) {
    super(mediaPlayer);
    mosaicWall = mediaPlayer.getMosaicWall();
  }

  @Override
  public void onInit(Timeline timeline) {
    mosaicWall.clearSelection();
  }

  @Override
  public void onProgressUpdate(Timeline timeline, long timeMs) {
    if (!enabled) {
      return;
    }
    long timelineMs = timeMs;
    Clip selectedClip = null;
    // Clips play back to back. With durations of 5000 and 3000 ms and timeMs of 6500, the first
    // clip is skipped, leaving 1500 ms, which falls in the second clip.
    for (Clip clip : timeline.clips) {
      long duration = ClipUtils.getDuration(0, clip);
      if (timelineMs < duration) {
        selectedClip = clip;
        break;
      } else {
        timelineMs -= duration;
      }
    }
    // Past the end of all clips nothing changes, so the last selection stays.
    if (selectedClip != null) {
      long selectedItemId = -1;
      for (MosaicTimelineItem item : selectedClip.getEffects()) {
        // Both ends are inclusive, and the first matching effect in list order wins.
        if (item.startTime <= timelineMs && item.endTime >= timelineMs) {
          selectedItemId = item.itemId;
          break;
        }
      }
      if (selectedItemId >= 0) {
        mosaicWall.selectItem(selectedItemId);
      } else {
        mosaicWall.clearSelection();
      }
    }
  }
}

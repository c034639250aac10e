/*
 * Holds the GifConvertView that this listener is bound to, and receives the range-change reports
 * of a RangeSeekBarContainer through onRangeChanged.
 */
package app.gif.convert;

import com.lanvolia.videoeditor.videocreator.module.gifconvert.GifConvertView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

public class GifViewRangeListener implements RangeSeekBarContainer.ContainerListener {

  public final GifConvertView view;

  public GifViewRangeListener(GifConvertView view) {
    this.view = view;
  }

  public void onRangeChanged(boolean ice) {
  }
}

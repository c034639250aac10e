/*
 * Seek bar interaction listener. When the user releases the touch, it calls
 * GifConvertView.showTipOnce with the bound view to show the conversion tip.
 */
package app.gif.convert;

import com.lanvolia.videoeditor.videocreator.module.gifconvert.GifConvertView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBar;

public class GifViewSeekListener implements RangeSeekBar.InteractionListener {

  public final GifConvertView view;

  public GifViewSeekListener(GifConvertView view) {
    this.view = view;
  }

  @Override
  public void onTouchReleased() {
    GifConvertView.showTipOnce(view);
  }
}

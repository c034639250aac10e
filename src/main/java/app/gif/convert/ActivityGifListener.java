/*
 * Implements GifConvertView.ConvertOperation around the GifConvertActivity passed to its
 * constructor. It declares nothing beyond storing that reference.
 */
package app.gif.convert;

import com.lanvolia.videoeditor.videocreator.module.gifconvert.GifConvertActivity;
import com.lanvolia.videoeditor.videocreator.module.gifconvert.GifConvertView;

public class ActivityGifListener implements GifConvertView.ConvertOperation {

  public final GifConvertActivity activity;

  public ActivityGifListener(GifConvertActivity activity) {
    this.activity = activity;
  }
}

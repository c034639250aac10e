/*
 * Holds a time range, a bitmap and a mosaic style, and prints all three in toString.
 */
package app.filter.mosaic;

import app.filter.blur.mosaic.MosaicStyle;
import app.media.text.CommonUtils;

import android.graphics.Bitmap;
import android.util.Pair;

public class MosaicConfig {
  public Pair<Long, Long> range;
  public Bitmap bitmap;
  public MosaicStyle style;

  public MosaicConfig(Pair<Long, Long> pair, Bitmap bitmap, MosaicStyle mosaicStyle) {
    this.range = pair;
    // Stores an immutable ARGB_8888 copy, so later changes to the caller's bitmap do not reach it;
    // a null bitmap throws.
    this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
    this.style = mosaicStyle;
  }

  @Override
  public String toString() {
    StringBuilder sb = CommonUtils.builder("MosaicConfig{rangeUs=");
    sb.append(this.range).append(", bitmap=").append(this.bitmap).append(
            ", style=").append(this.style).append('}');
    return sb.toString();
  }
}

/*
 * Renders an image file, named by the clip's src path, as a decoration bitmap. renderFrame sizes
 * it from the clip and frame bounds, loads a scaled bitmap and uploads it to slot frameIndex.
 * checkSource returns true when the config or file is missing and false once the file exists.
 */
package app.filter.image;

import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;
import app.util.Logger;
import app.media.text.CommonUtils;
import media.encode.clip.Clip;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

public class ImageFilter extends DecorationTarget<String> {

  @Override
  public boolean renderFrame(int frameIndex, FrameSize bounds) {
    Clip<String> config = this.config;
    float length;
    // With absolutePosition the width is a fraction of the bounds, e.g. 0.5 of 1080 is 540. A
    // height of 0 or less comes from aspectRatio, e.g. 540/1.5 is 360.
    if (config.absolutePosition) {
      length = config.width * bounds.width;
    } else {
      length = config.width;
    }
    float height;
    if (config.height > 0) {
      height = config.absolutePosition ? (config.height * bounds.height) : config.height;
    } else {
      height = length / config.aspectRatio;
    }
    int max = MediaUtils.getMaxTextureSize();
    // The size argument is length*height*4 capped at the bounds' area, e.g. 540x360 gives 777600
    // against 2073600 for 1080x1920; the max texture size limits both sides.
    Bitmap bitmap = MediaUtils.loadScaledBitmap(config.src,
        (int) Math.min(length * height * 4, bounds.width * bounds.height),
        max, max);
    if (null != bitmap) {
      Logger.debug("dct", "config size:" + length + "x" + height + " maxSize:" + max
                          + " bmp size:" + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
    return MediaUtils.uploadBitmap(frameIndex, bitmap, true);
  }

  @Override
  public boolean checkSource() {
    if (null == this.config || TextUtils.isEmpty(this.config.src) || !(new File(this.config.src)
        .exists())) {
      Logger.debug("dct", CommonUtils.builder("Cannot find ").append(
          this.config == null ? "config" :
              CommonUtils.builder("image from path ").append(this.config.src).toString()
      ).toString());
      return true;
    }
    this.config.isReady();
    return false;
  }
}

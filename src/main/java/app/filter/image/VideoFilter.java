/*
 * Renders frames of a video source as decoration bitmaps. Each renderFrame updates the
 * VideoFrameSource, clamps its timestamp, grabs a thumbnail, draws frameBitmap over it into
 * destRect when it can, and uploads the result to slot frameIndex. checkSource delegates to the
 * source's prepare, and release frees the grabber and frameBitmap.
 */
package app.filter.image;

import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;
import app.util.Logger;
import app.media.text.CommonUtils;
import app.engine.render.decoration.source.VideoFrameSource;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class VideoFilter extends DecorationTarget<VideoFrameSource> {

  @Override
  public boolean renderFrame(int frameIndex, FrameSize bounds) {
    VideoFrameSource frameSource = this.config.src;
    frameSource.update();
    // The time is videoStamp minus startOffset, clamped between 0 and limit. E.g. 5000-2000 with
    // limit 2500 gives 2500, and 1000-2000 gives 0.
    frameSource.timeStamp = Math.max(0L, Math.min(
            frameSource.videoStamp - frameSource.startOffset, frameSource.limit));
    Bitmap bitmap = frameSource.grabber.getThumbnailAt(frameSource.timeStamp, true);
    Logger.debug("vdds",
            CommonUtils.builder("grabber a bitmap = ", bitmap, ", time stamp = ")
                    .append(frameSource.timeStamp).append(", video stamp = ")
                    .append(frameSource.videoStamp).toString());
    // Canvas needs a mutable bitmap, so an immutable or missing grab is uploaded without the
    // overlay.
    if (bitmap != null && bitmap.isMutable()) {
      if (frameSource.frameBitmap != null && !frameSource.frameBitmap.isRecycled()) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(frameSource.frameBitmap, null, frameSource.destRect, null);
      }
    }
    return MediaUtils.uploadBitmap(frameIndex, bitmap, true);
  }

  @Override
  public void release() {
    super.release();
    if (this.config != null && this.config.src != null) {
      VideoFrameSource frameSource = this.config.src;
      if (frameSource.grabber != null) {
        frameSource.grabber.release();
        // Clearing the grabber keeps a second release from releasing it again.
        frameSource.grabber = null;
      }
      if (frameSource.frameBitmap != null) {
        // frameBitmap is recycled but kept, and renderFrame then skips it through isRecycled.
        frameSource.frameBitmap.recycle();
      }
    }
  }

  @Override
  public boolean isPersistent() {
    return true;
  }

  @Override
  public boolean checkSource() {
    if (null != this.config && this.config.src != null) {
      // With a clip and source the result comes from prepare at this filter's frame time;
      // otherwise true.
      return this.config.src.prepare(this.time);
    }
    return true;
  }
}

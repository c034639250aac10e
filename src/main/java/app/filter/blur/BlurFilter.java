/*
 * Draws a Gaussian blur of the current frame into a fitted region of the output, optionally
 * limited by a scissor box to a cropped part of the rotated frame. The setters for stream size,
 * output size, crop region and rotation ignore unchanged input and otherwise call updateRects.
 * updateRects does nothing until both the frame and output sizes are positive; after that it
 * computes drawRect, used as the viewport, and cropRect, used as the scissor box. onDraw applies
 * those rectangles around the base draw and then restores the full output viewport. applyUniforms
 * passes the blur level and one-pixel offsets to the program built in onInit.
 */
package app.filter.blur;

import app.filter.core.BaseFilter;
import app.filter.core.type.FilterType;
import app.media.bytes.MediaUtils;
import app.util.Logger;
import app.media.codec.ScaleType;
import app.media.text.CommonUtils;
import app.video.media.VideoShaderSource;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

public class BlurFilter extends BaseFilter {

  public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

  public int frameWidth;
  public int frameHeight;

  public int outputWidth;
  public int outputHeight;
  public Rect drawRect = new Rect();
  public Rect cropRect;
  public RectF cropRegion;
  public int rotation = 0;

  public boolean redrawOnChange = true;

  public void setStreamSize(int streamId, int frameWidth, int frameHeight) {
    // Returns early when nothing changed, so repeated calls with the same stream do not recompute
    // the rectangles.
    if (this.streamId == streamId && this.frameWidth == frameWidth &&
        this.frameHeight == frameHeight) {
      return;
    }
    this.streamId = streamId;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    updateRects();
  }

  public void setBlurLevel(int newLevel) {
    if (this.blurLevel == newLevel) {
      return;
    }
    this.blurLevel = newLevel;
    // The new level is always stored, but a redraw is requested only while redrawOnChange is set.
    if (redrawOnChange) {
      requestRedraw();
    }
  }

  public int blurLevel;
  public int blurLevelLocation;
  public int widthOffsetLocation;
  public int heightOffsetLocation;

  @Override
  public boolean isEnabled() {
    // drawRect starts empty, so the filter stays disabled until updateRects has fitted a frame of
    // positive size; turning redrawOnChange off also disables it.
    return !released && redrawOnChange && drawRect.width() > 0 && drawRect.height() > 0;
  }

  @Override
  public void setSize(int outputWidth, int outputHeight) {
    this.outputWidth = outputWidth;
    this.outputHeight = outputHeight;
    updateRects();
  }

  public void setCropRegion(RectF cropRegion) {
    // Both null, or an equal region, counts as no change.
    if (cropRegion == null && this.cropRegion == null
        || cropRegion != null && cropRegion.equals(this.cropRegion)) {
      return;
    }
    this.cropRegion = cropRegion;
    updateRects();
  }

  public void setRedrawOnChange(boolean redrawOnChange) {
    if (this.redrawOnChange == redrawOnChange) {
      return;
    }
    this.redrawOnChange = redrawOnChange;
    requestRedraw();
  }

  @Override
  public FilterType getType() {
    return FilterType.OVERLAY;
  }

  @Override
  public String getName() {
    return this.getClass().getName();
  }

  public void setRotation(int rotation) {
    if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
      throw new IllegalArgumentException(CommonUtils.concat("Unsupported angle: ", rotation));
    }

    if (rotation != this.rotation) {
      // The delta is passed negated, e.g. going from 0 to 90 passes -90; the rectangles are then
      // refitted for the swapped width and height.
      offsetRotation(-(rotation - this.rotation));
      this.rotation = rotation;
      updateRects();
    }
  }

  @Override
  public void onDraw() {
    Logger.debug("BgVideoFilter", CommonUtils.builder("draw rect:").append(drawRect).toString());
    // The frame is drawn over the whole drawRect, which may extend past the output when a crop is
    // set; the scissor box then keeps only cropRect.
    GLES20.glViewport(drawRect.left, drawRect.top, drawRect.width(), drawRect.height());
    if (cropRect != null) {
      Logger.debug("BgVideoFilter", CommonUtils.builder("crop rect:").append(cropRect).toString());
      GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
      GLES20.glScissor(cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }
    super.onDraw();
    // The scissor test is switched off and the viewport reset even when no crop was used, so later
    // filters draw over the full output.
    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    GLES20.glViewport(0, 0, outputWidth, outputHeight);
  }

  @Override
  public void onInit() {
    initProgram(VideoShaderSource.base_vert, VideoShaderSource.blur_gaussian_frag);
    fetchUniformLocations();
  }

  @Override
  public void applyUniforms() {
    super.applyUniforms();
    GLES20.glUniform1i(blurLevelLocation, blurLevel);
    // Each offset is one output pixel in normalized units, e.g. 1/1080 for a width of 1080.
    GLES20.glUniform1f(
        widthOffsetLocation,
        1f / outputWidth);
    GLES20.glUniform1f(
        heightOffsetLocation,
        1f / outputHeight);
  }

  public void fetchUniformLocations() {
    // Reads locations from programId, so this must run after initProgram, as onInit does.
    blurLevelLocation = GLES20.glGetUniformLocation(programId, "uBlurLevel");
    widthOffsetLocation = GLES20.glGetUniformLocation(programId, "uWidthOffset");
    heightOffsetLocation = GLES20.glGetUniformLocation(programId, "uHeightOffset");
  }

  // region rect updating

  /**
   * Fits the (optionally cropped and rotated) frame into the output area.
   */
  public final void updateRects() {
    if (frameWidth <= 0 || frameHeight <= 0 || outputWidth <= 0 || outputHeight <= 0) {
      return;
    }

    // Only 90 and 270 swap width and height: 90/90 is 1 and 270/90 is 3, both odd.
    final boolean rotSwapped = (rotation / 90) % 2 != 0;
    final int rotatedFrameWidth = rotSwapped ? frameHeight : frameWidth;
    final int rotatedFrameHeight = rotSwapped ? frameWidth : frameHeight;

    // Without a usable crop region the whole rotated frame is fitted with center crop and no
    // scissor box is used.
    if (cropRegion == null || cropRegion.width() <= 0f || cropRegion.height() <= 0f) {
      cropRect = null;
      drawRect = MediaUtils.getScaledRect(outputWidth, outputHeight,
          rotatedFrameWidth, rotatedFrameHeight, DEFAULT_SCALE_TYPE);
    } else {
      final RectF cropRegionPixels = new RectF();
      // The crop region is normalized to the rotated frame, e.g. left 0.25 of width 1920 is 480.
      cropRegionPixels.left = cropRegion.left * rotatedFrameWidth;
      cropRegionPixels.right = cropRegion.right * rotatedFrameWidth;
      cropRegionPixels.top = cropRegion.top * rotatedFrameHeight;
      cropRegionPixels.bottom = cropRegion.bottom * rotatedFrameHeight;

      // cropRect is where the cropped area lands in the output.
      cropRect = MediaUtils.getScaledRect(outputWidth, outputHeight,
          (int) cropRegionPixels.width(), (int) cropRegionPixels.height(), DEFAULT_SCALE_TYPE);
      final float scaleX = cropRect.width() * 1f / cropRegionPixels.width();
      final float scaleY = cropRect.height() * 1f / cropRegionPixels.height();
      // drawRect is the whole frame at the same scale, shifted so the crop area falls on cropRect.
      // For example, a 1920x1080 frame cropped from left 0.25 to right 0.75 gives a 960 px wide
      // area; if cropRect came back as 0,0,960,1080, the scale is 1 and drawRect spans -480 to
      // 1440 horizontally.
      drawRect.left = (int) (cropRect.left - cropRegionPixels.left * scaleX);
      drawRect.right = (int) (drawRect.left + rotatedFrameWidth * scaleX);
      drawRect.top = (int) (cropRect.top - cropRegionPixels.top * scaleY);
      drawRect.bottom = (int) (drawRect.top + rotatedFrameHeight * scaleY);
    }
  }

  // endregion
}

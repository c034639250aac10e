/*
 * Rotates and optionally crops the input into an offscreen texture sized to fit the view while
 * keeping the result's aspect ratio. setSize, setRotation and onInit lead to updateCrop.
 * updateCrop returns until the input and view sizes are positive, then sets frameRect through
 * computeAspectRect and viewportRect through updateViewport. drawFrame creates the framebuffer
 * whenever frameRect changes size and draws through viewportRect. mapTouchPoint maps a normalized
 * point through the same crop and rotation, and cropRegion is read in normalized units of the
 * rotated input.
 */
package app.filter.core;

import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;
import app.video.media.VideoShaderSource;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

public class CropRotateFilter extends BaseFilter {

  public Rect frameRect = new Rect();
  public Rect viewportRect = new Rect();
  public int[] framebufferIds = new int[1];
  public int[] textureIds = new int[1];
  public int lastWidth = 0;
  public int lastHeight = 0;
  public int rotation;
  public int inputWidth;
  public int inputHeight;
  // The view area size is used to set glViewport to draw in center
  public int viewWidth;
  public int viewHeight;
  public RectF cropRegion;
  public float mappedX;
  public float mappedY;
  public float tempValue;

  @Override
  public boolean isEnabled() {
    return !released && (cropRegion != null || rotation != 0);
  }

  @Override
  public void onRelease() {
    MediaUtils.deleteFramebufferTexture(framebufferIds[0], textureIds[0], -1);
    // Zeroing the last size makes the next drawFrame create the framebuffer again.
    lastWidth = 0;
    lastHeight = 0;
  }

  /**
   * get the size to keep the aspect ratio, and set frameRect
   */
  public final void computeAspectRect(float inputWidth, float inputHeight) {
    int outputWidth = viewWidth;
    int outputHeight = viewHeight;
    // Compares the input aspect with the view aspect: a wider input fills the view width and a
    // taller one fills the height. E.g. input 1920x1080 in a 1080x1920 view gives height 607 and a
    // vertical offset of 656, centering it.
    if (inputWidth / inputHeight / (viewWidth * 1f / viewHeight) > 1) {
      outputHeight = (int) (outputWidth / (inputWidth / inputHeight));
    } else {
      outputWidth = (int) (outputHeight * (inputWidth / inputHeight));
    }
    final int offsetX = (viewWidth - outputWidth) / 2;
    final int offsetY = (viewHeight - outputHeight) / 2;
    frameRect.set(offsetX, offsetY, outputWidth + offsetX, outputHeight + offsetY);
  }

  @Override
  public void setSize(int width, int height) {
    viewWidth = width;
    viewHeight = height;
    updateCrop();
  }

  public void mapTouchPoint(PointF pointF) {
    // The point is first scaled into frameRect pixels. With a crop, subtracting the zero or
    // negative viewport origin moves it into the whole frame, and dividing by the viewport size
    // normalizes it to the rotated frame.
    mappedX = pointF.x * frameRect.width();
    mappedY = pointF.y * frameRect.height();
    if (cropRegion != null) {
      mappedX += -viewportRect.left;
      mappedY += -viewportRect.top;
    }
    mappedX = mappedX / viewportRect.width();
    mappedY = mappedY / viewportRect.height();
    // The rotation is then applied to the normalized point, e.g. at 90 degrees (0.2, 0.7) becomes
    // (0.7, 0.8).
    switch (rotation) {
      case 90:
        tempValue = mappedX;
        mappedX = mappedY;
        mappedY = 1f - tempValue;
        break;
      case 180:
        mappedX = 1f - mappedX;
        mappedY = 1f - mappedY;
        break;
      case 270:
        tempValue = mappedY;
        mappedY = mappedX;
        mappedX = 1f - tempValue;
        break;
      default:
        break;
    }
    pointF.x = mappedX;
    pointF.y = mappedY;
  }

  @Override
  public void drawFrame() {
    if (isEnabled() && frameRect.width() > 0 && frameRect.height() > 0
        && viewportRect.width() > 0 && viewportRect.height() > 0) {
      // The framebuffer is rebuilt only when frameRect changed size. If creation fails, the error
      // is reported and nothing is drawn this frame; lastWidth stays unchanged, so the next call
      // tries again.
      if (lastWidth != frameRect.width() || lastHeight != frameRect.height()) {
        try {
          MediaUtils.createFramebuffer(framebufferIds, textureIds, frameRect.width(),
              frameRect.height());
        } catch (Exception e) {
          reportError("CropAndRotateFilter:draw()", e);
          return;
        }
        lastWidth = frameRect.width();
        lastHeight = frameRect.height();
      }
      MediaUtils.bindFramebufferTexture(
          framebufferIds[0], textureIds[0]);
      GLES20.glViewport(viewportRect.left, viewportRect.top, viewportRect.width(),
          viewportRect.height());
      super.drawFrame();
      MediaUtils.unbindFramebuffer();
      // Restores the full view viewport for whatever draws next.
      GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }
  }

  /**
   * crop and scale use same offset, + viewport positin = renderPos
   */
  public final void updateViewport(boolean hasCrop) {
    if (hasCrop) {
      // cropRegion is normalized, so these scales are the full rotated frame's size in pixels, and
      // the viewport places that whole frame so the crop area fills frameRect. E.g. frameRect
      // width 500 with crop left 0.25 and width 0.5 gives scale 1000 and a viewport from -250 to
      // 750.
      float scaleX = frameRect.width() / cropRegion.width();
      float scaleY = frameRect.height() / cropRegion.height();
      viewportRect.left = (int) (scaleX * -cropRegion.left);
      viewportRect.right = (int) (viewportRect.left + scaleX);
      viewportRect.top = (int) (scaleY * -cropRegion.top);
      viewportRect.bottom = (int) (viewportRect.top + scaleY);
    } else {
      // Without a crop the viewport covers the framebuffer, which has frameRect's size, so its
      // origin is 0,0.
      viewportRect.left = 0;
      viewportRect.right = frameRect.width();
      viewportRect.top = 0;
      viewportRect.bottom = frameRect.height();
    }
  }

  public void setRotation(int rotation) {
    if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
      throw new IllegalArgumentException(CommonUtils.concat("Unsupported angle: ", rotation));
    }
    if (this.rotation != rotation) {
      // The delta is passed with its own sign here, e.g. going from 0 to 90 passes 90.
      offsetRotation(rotation - this.rotation);
      this.rotation = rotation;
      updateCrop();
      requestRedraw();
    }
  }

  @Override
  public String getName() {
    return CropRotateFilter.class.getName();
  }

  @Override
  public void onInit() {
    initProgram(VideoShaderSource.base_vert, VideoShaderSource.base_frag);
    updateSize(true);
  }

  public final void updateCrop() {
    if (inputWidth <= 0 || inputHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
      return;
    }
    // At 90 or 270 degrees the input's width and height swap.
    final int rotatedWidth = rotation == 0 || rotation == 180 ? inputWidth : inputHeight;
    final int rotatedHeight = rotation == 0 || rotation == 180 ? inputHeight : inputWidth;

    final boolean hasCrop;
    if (cropRegion != null) {
      hasCrop = true;
      // With a crop, only the cropped part of the rotated input is fitted into the view.
      computeAspectRect(rotatedWidth * cropRegion.width(), rotatedHeight * cropRegion.height());
    } else {
      hasCrop = false;
      computeAspectRect(rotatedWidth, rotatedHeight);

    }
    updateViewport(hasCrop);
  }
}

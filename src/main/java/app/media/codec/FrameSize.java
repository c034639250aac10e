/*
 * Mutable width and height pair whose text form reads like <1280x720>.
 */
package app.media.codec;

import app.media.text.CommonUtils;

public class FrameSize {

  public int width;
  public int height;

  public FrameSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public String toString() {
    return CommonUtils.builder("<").append(width).append("x").append(height).append(">").toString();
  }
}

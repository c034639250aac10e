/*
 * Copies the pointer positions and masked action of a MotionEvent into plain arrays, so the
 * coordinates can be shifted with offset without altering the original event. Each array has
 * pointCount entries, and getX0 and getY0 read the first pointer.
 */
package app.filter.core;

import app.media.text.CommonUtils;

import android.view.MotionEvent;

import java.util.Arrays;

public class FilterMotionEvent {

  /**
   * x array of pointer locations.
   */
  public float[] xArr;
  /**
   * y array of pointer locations.
   */
  public float[] yArr;

  public int action;

  public int pointCount;

  public float getX0() {
    return xArr[0];
  }

  public float getY0() {
    return yArr[0];
  }

  public FilterMotionEvent(MotionEvent motionEvent) {
    pointCount = motionEvent.getPointerCount();
    xArr = new float[pointCount];
    yArr = new float[pointCount];
    for (int i = 0; i < pointCount; i++) {
      xArr[i] = motionEvent.getX(i);
      yArr[i] = motionEvent.getY(i);
    }
    action = motionEvent.getActionMasked();
  }

  /**
   * Adds the same shift to every pointer.
   */
  public void offset(float offsetX, float offsetY) {
    for (int i = 0; i < pointCount; i++) {
      xArr[i] += offsetX;
      yArr[i] += offsetY;
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = CommonUtils.builder("FilterMotionEvent{xArr=");
    sb.append(Arrays.toString(xArr)).append(", yArr=").append(
            Arrays.toString(yArr)).append(", action=").append(action).append(", pointCount=").append(
            pointCount).append('}');
    return sb.toString();
  }
}

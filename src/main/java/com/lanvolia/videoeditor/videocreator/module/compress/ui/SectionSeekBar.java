/*
 * Draws a horizontal seek bar whose thumb snaps to a fixed list of values supplied as a Section.
 * setSection must run before measurement, and onMeasure maps each value linearly to an x position
 * between two thumb-radius margins. setValue and touch drags both find the enclosing interval with
 * findIndex, pick its nearer end with isCloserToNext, store that as currentIndex and update the
 * right-hand label. onDraw then paints the track, the filled part up to the thumb, the thumb and
 * two labels.
 */
package com.lanvolia.videoeditor.videocreator.module.compress.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvolia.videoeditor.videocreator.R;

public class SectionSeekBar extends View {
  public Section section;
  public OnSeekChangeListener listener;
  public boolean floatType;
  public Paint.FontMetricsInt fontMetrics;

  public int width;
  public int height;
  public float thumbX;
  public float thumbY;

  /**
   * Start of the interval the last setValue input fell in; currentIndex is then lowerIndex or
   * lowerIndex + 1.
   */
  public int lowerIndex;
  public int touchIndex;
  public int currentIndex;
  /**
   * Pixel x of each section value, filled in onMeasure; same length as section.values.
   */
  public float[] sectionPositions;
  public float value;
  public float minValue;
  public float maxValue;
  /**
   * Gap between the thumb centre and the finger at ACTION_DOWN, kept so the thumb doesn't jump
   * under the finger while dragging.
   */
  public float touchOffset;

  public String rightIndicator;
  public String leftIndicator;
  public boolean thumbDragDisable;
  public boolean hasDrag;

  /**
   * Sizes and colours are read from resources at construction; the setters below only assign
   * fields and neither re-measure nor redraw.
   */
  public int trackStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.vids_ssb_track_storke_width);
  public int thumbRadius = getResources().getDimensionPixelOffset(R.dimen.vids_ssb_thumb_radius);
  public int thumbStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.vids_ssb_thumb_stroke_width);
  public int indicatorTextSize = getResources().getDimensionPixelSize(R.dimen.vids_ssb_indicator_text_size);
  public int indicatorMarginTop = getResources().getDimensionPixelOffset(R.dimen.vids_ssb_indicator_margin_top);

  public int leftIndicatorTextColor = getResources().getColor(R.color.vids_ssb_left_indicator_text_color);
  public int rightIndicatorTextColor = getResources().getColor(R.color.colorAccent);
  public int indeterminateTrackColor = getResources().getColor(R.color.vids_ssb_indeterminate_track_color);
  public int progressTrackColor = getResources().getColor(R.color.colorAccent);
  public int thumbColor = getResources().getColor(R.color.vids_white);
  public int thumbStrokeColor = getResources().getColor(R.color.colorAccent);

  public Rect textBounds = new Rect();
  public Paint paint = new Paint();

  public SectionSeekBar(Context context) {
    this(context, null, 0);
  }

  public SectionSeekBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SectionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Clamps v to the value range, then snaps it to the nearest section value. With values {0, 50,
   * 100} and v = 70, lowerIndex is 1, the distances are 20 and 30, so 50 is chosen; a tie snaps
   * up. Does nothing before setSection.
   */
  public void setValue(float v) {
    if (section == null) {
      return;
    }
    this.value = v;
    this.value = this.value < minValue ? minValue : this.value;
    this.value = this.value > maxValue ? maxValue : value;
    lowerIndex = findIndex(value, section.values);
    currentIndex = isCloserToNext(this.value, section.values, lowerIndex) ? lowerIndex + 1 : lowerIndex;
    this.value = section.values[currentIndex];
    // Uses positions from the last onMeasure; before the first measurement they are all 0.
    thumbX = sectionPositions[currentIndex];
    rightIndicator = formatValue(section.values[currentIndex], section.unit);
    invalidate();
    notifyListener(true);
  }

  // Index of the interval that contains the value; the last point maps to the last interval.
  public final int findIndex(float value, float[] sectionPositions) {
    // Any value that matches no earlier interval, including one below the first point, returns
    // length - 2. For {0, 50, 100}, both 100 and -5 give 1.
    for (int i = 0; i < sectionPositions.length; i++) {
      if (i == sectionPositions.length - 1) {
        return i - 1;
      }
      if (value >= sectionPositions[i] && value < sectionPositions[i + 1]) {
        return i;
      }
    }
    return 0;
  }

  @Override
  public void onDraw(Canvas canvas) {
    //Draw indeterminate track
    paint.reset();
    paint.setColor(indeterminateTrackColor);
    paint.setStrokeWidth((float) (trackStrokeWidth));
    canvas.drawLine(thumbRadius, thumbRadius, width - thumbRadius, thumbRadius, paint);
    //Draw progress track
    paint.reset();
    paint.setColor(progressTrackColor);
    paint.setStrokeWidth((float) (trackStrokeWidth));
    canvas.drawLine(thumbRadius, thumbRadius, thumbX, thumbRadius, paint);
    //Draw thumb
    paint.reset();
    paint.setColor(thumbColor);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(thumbX, thumbY, thumbRadius, paint);
    //Draw stroke of thumb
    paint.reset();
    paint.setStrokeWidth(thumbStrokeWidth);
    paint.setColor(thumbStrokeColor);
    paint.setStyle(Paint.Style.STROKE);
    // The ring's radius is reduced by half the stroke width so its outer edge matches the filled
    // circle.
    canvas.drawCircle(thumbX, thumbY, thumbRadius - thumbStrokeWidth * 1.0f / 2, paint);
    //Left indicator
    paint.reset();
    paint.setTextSize(indicatorTextSize);
    paint.setAntiAlias(true);
    float top = thumbRadius * 2 + indicatorMarginTop;
    // Baseline for text centred vertically in a box that starts at top and is as tall as the
    // font's top-to-bottom extent.
    float centreIndicatorY = top + (fontMetrics.bottom - fontMetrics.top) / 2.0f + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2.0f;
    paint.setColor(leftIndicatorTextColor);
    canvas.drawText(leftIndicator, thumbRadius, centreIndicatorY, paint);
    paint.getTextBounds(rightIndicator, 0, rightIndicator.length(), textBounds);
    paint.setColor(rightIndicatorTextColor);
    // The right label is right-aligned to width - thumbRadius by subtracting its measured width.
    canvas.drawText(rightIndicator, width - thumbRadius - textBounds.width(), centreIndicatorY, paint);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (section == null || sectionPositions == null) {
      throw new IllegalArgumentException("Section can not be null!!!");
    }
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    String stepSectionIndicators = leftIndicator + rightIndicator;
    paint.reset();
    paint.setTextSize(indicatorTextSize);
    paint.setAntiAlias(true);
    paint.getTextBounds(rightIndicator, 0, rightIndicator.length(), textBounds);
    fontMetrics = paint.getFontMetricsInt();
    // Height is the thumb diameter plus the margin plus one line of text; width takes the given
    // size whatever the mode.
    height = thumbRadius * 2 + indicatorMarginTop + fontMetrics.bottom - fontMetrics.top;
    width = widthSize;
    thumbX = thumbRadius;
    thumbY = thumbRadius;
    for (int i = 0; i < sectionPositions.length; i++) {
      // Linear value-to-pixel map. With width 600, thumbRadius 20 and values {0, 50, 100}, the
      // positions are 20, 300 and 580.
      sectionPositions[i] = thumbRadius + (((this.width - thumbRadius * 2) * 1.0f) * (section.values[i] - minValue)) / (
          (maxValue - minValue) * 1.0f);
    }
    thumbX = sectionPositions[currentIndex];
    rightIndicator = formatValue(section.values[currentIndex], section.unit);
    super.onMeasure(MeasureSpec.makeMeasureSpec(this.width, widthMode), MeasureSpec.makeMeasureSpec(this.height, heightMode));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // With dragging disabled, every event reports the current value with fromUser false and goes
    // to default View handling.
    if (thumbDragDisable) {
      notifyListener(false);
      return super.onTouchEvent(event);
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Keeps the parent from taking over the gesture until up or cancel.
        getParent().requestDisallowInterceptTouchEvent(true);
        // A drag starts only if the press lands within thumbRadius + 36 pixels of the thumb
        // centre.
        hasDrag = Math.pow(event.getX() - thumbX, 2) + Math.pow(event.getY() - thumbY, 2) <= Math.pow(thumbRadius + 36, 2);
        if (hasDrag) {
          touchOffset = thumbX - event.getX();
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (hasDrag) {
          // While moving, the thumb follows the finger freely between the track ends; only
          // currentIndex and the label snap, and the listener is not called.
          thumbX = event.getX() + touchOffset;
          thumbX = thumbX >= width - thumbRadius ? width - thumbRadius : thumbX;
          thumbX = thumbX <= thumbRadius ? thumbRadius : thumbX;
          touchIndex = findIndex(thumbX, sectionPositions);
          if (isCloserToNext(thumbX, sectionPositions, touchIndex)) {
            currentIndex = touchIndex + 1;
            rightIndicator = formatValue(section.values[currentIndex], section.unit);
          } else {
            currentIndex = touchIndex;
            rightIndicator = formatValue(section.values[currentIndex], section.unit);
          }
        }
        invalidate();
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        getParent().requestDisallowInterceptTouchEvent(false);
        if (hasDrag) {
          // On release the thumb snaps to the nearest section position and the listener is told,
          // with fromUser true.
          touchIndex = findIndex(thumbX, sectionPositions);
          if (isCloserToNext(thumbX, sectionPositions, touchIndex)) {
            currentIndex = touchIndex + 1;
            thumbX = sectionPositions[currentIndex];
          } else {
            currentIndex = touchIndex;
            thumbX = sectionPositions[currentIndex];
          }
          notifyListener(true);
        }
        hasDrag = false;
        break;
    }
    invalidate();
    return true;
  }

  public final String formatValue(float value, String unit) {
    // With floatType off the value is cut toward zero, so 2.7 with unit "x" shows "2x".
    return floatType ? value + unit : (int) value + unit;
  }

  public final boolean isCloserToNext(float x, float[] sectionPositions, int currentIndex) {
    float xMinusCurrent = Math.abs(x - sectionPositions[currentIndex]);
    float nextMinusX = Math.abs(sectionPositions[currentIndex + 1] - x);
    return xMinusCurrent >= nextMinusX;
  }

  public final void notifyListener(boolean fromUser) {
    // Reports the section value at currentIndex, not the raw thumb position.
    float selectedValue = section.values[currentIndex];
    if (this.listener != null) {
      this.listener.onSeekChanged(fromUser, selectedValue);
    }
  }

  public void setFloatType(boolean floatType) {
    this.floatType = floatType;
  }

  public void setIndeterminateTrackColor(int indeterminateTrackColor) {
    this.indeterminateTrackColor = indeterminateTrackColor;
  }

  public void setIndicatorProgressMargin(int indicatorProgressMargin) {
    this.indicatorMarginTop = indicatorProgressMargin;
  }

  public void setIndicatorTextSize(int indicatorTextSize) {
    this.indicatorTextSize = indicatorTextSize;
  }

  public void setLeftIndicator(String leftIndicator) {
    this.leftIndicator = leftIndicator;
  }

  public void setLeftIndicatorTextColor(int leftIndicatorTextColor) {
    this.leftIndicatorTextColor = leftIndicatorTextColor;
  }

  public void setOnSeekChangeListener(OnSeekChangeListener listener) {
    this.listener = listener;
  }

  public void setProgressTrackColor(int progressTrackColor) {
    this.progressTrackColor = progressTrackColor;
  }

  public void setRightIndicator(String rightIndicator) {
    this.rightIndicator = rightIndicator;
  }

  public void setRightIndicatorTextColor(int rightIndicatorTextColor) {
    this.rightIndicatorTextColor = rightIndicatorTextColor;
  }

  public void setSection(Section section) {
    this.section = section;
    // Min and max are taken as the first and last entries, so the values are expected in ascending
    // order; positions are allocated here but computed in onMeasure.
    float[] sections = this.section.values;
    int sectionCounts = sections.length;
    this.minValue = sections[0];
    this.maxValue = sections[sectionCounts - 1];
    this.sectionPositions = new float[sectionCounts];
  }

  public void setThumbDragDisable(boolean thumbDragDisable) {
    this.thumbDragDisable = thumbDragDisable;
  }

  public void setThumbRadius(int thumbRadius) {
    this.thumbRadius = thumbRadius;
  }

  public void setTumbColor(int tumbColor) {
    this.thumbColor = tumbColor;
  }

  public void setmTrackStrokeWidth(int mTrackStrokeWidth) {
    this.trackStrokeWidth = mTrackStrokeWidth;
  }

  public static final class Section {
    public float[] values;
    public String unit;
  }

  public interface OnSeekChangeListener {
    void onSeekChanged(boolean fromUser, float value);
  }
}

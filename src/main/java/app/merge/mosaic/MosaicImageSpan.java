/*
 * Draws a bitmap inline in text, shrunk to fit the font height and centered on the text line.
 * getSize sets the drawable's bounds, which draw later reads to place the image. getSize always
 * scales from the first bounds it saw, which it keeps in cachedBounds. When it is given font
 * metrics, it also widens them to the image height.
 */
package app.merge.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

public class MosaicImageSpan extends ImageSpan {
  /**
   * These are the drawable's bounds at the first getSize call. Every later resize starts from
   * them, so repeated measuring never shrinks the image step by step.
   */
  public Rect cachedBounds;

  public MosaicImageSpan(Context context, Bitmap bitmap) {
    super(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE);
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
      int y, int bottom, Paint paint) {
    Drawable drawable = getDrawable();
    canvas.save();
    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    // Center the drawable vertically on the text line
    int i = fm.descent - ((fm.descent - fm.ascent) / 2) - ((drawable.getBounds().bottom - drawable.getBounds().top) / 2);
    int transY = y + i;

    canvas.translate(x, transY);
    drawable.draw(canvas);
    canvas.restore();
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end,
      Paint.FontMetricsInt fontMetricsInt) {
    Drawable drawable = getDrawable();
    // A copy, so that setBounds sees the change and the drawable redraws at the new size.
    Rect bounds = new Rect(drawable.getBounds());
    if (cachedBounds == null) {
      cachedBounds = new Rect(bounds);
    }
    Paint.FontMetrics fm = paint.getFontMetrics();
    int h = (int) (fm.bottom - fm.top);
    // With a font height h of 50 and cached bounds 120 wide and 100 tall, ratioY is 2, so the
    // bounds become 60 wide and 50 tall.
    float ratioY = cachedBounds.height() * 1.0f / h;
    // Shrink the drawable to the font height when it is taller
    if (ratioY > 1.0f) {
      int x = cachedBounds.left;
      int y = cachedBounds.top;
      bounds.set(x, y,
          x + (int) (cachedBounds.width() / ratioY),
          y + h);
      drawable.setBounds(bounds);
    } else {
      bounds.set(cachedBounds);
      drawable.setBounds(bounds);
    }
    // When layout passes metrics, ascent and descent are set to the image height centered on the
    // font's middle, so the line grows to fit the image. Top and bottom are set to the same
    // values.
    if (fontMetricsInt != null) {
      Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
      int fontHeight = fmPaint.descent - fmPaint.ascent;
      int drHeight = bounds.bottom - bounds.top;
      int centerY = fmPaint.ascent + fontHeight / 2;
      fontMetricsInt.ascent = centerY - drHeight / 2;
      fontMetricsInt.top = fontMetricsInt.ascent;
      fontMetricsInt.bottom = centerY + drHeight / 2;
      fontMetricsInt.descent = fontMetricsInt.bottom;
    }

    // The advance is the left offset plus the scaled width.
    return bounds.right;
  }
}

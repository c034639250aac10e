/*
 * Draws a circular progress indicator: a full background ring, a round-capped arc over it whose
 * length follows progress as a percentage, and a centered TextView showing the formatted value.
 * Colors, radius, stroke widths and text size come from styled attributes read once in the
 * constructor. onDraw invalidates itself, so the view redraws frame after frame and turns the
 * arc's start back one degree each time; setProgress only stores the value, and the next frame
 * picks it up.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.StyleableIds;

public class CircleProgressView extends FrameLayout {

    /**
     * Percentage drawn by onDraw; the sweep math treats 100 as a full ring.
     */
    public int progress = 0;
    public int width = 0;
    public int height = 0;
    public int textColor = 0;
    public int circleColor;
    public int arcColor;
    //圆弧轨迹的起始角度
    public int startAngle = -90;
    public RectF arcRect;
    public int radius;
    public TextView textView;
    public Paint paint;
    public Paint circlePaint;
    public int textSize;
    public float arcStrokeWidth;
    public float circleStrokeWidth;

    public CircleProgressView(Context context) {
        this(context, null, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CircleProgressView);
        // A missing color falls back to 0, which is fully transparent; missing sizes fall back to
        // 0 px.
        this.textColor = typedArray.getColor(6, 0x000);
        this.circleColor = typedArray.getColor(3, 0x000);
        this.arcColor = typedArray.getColor(0, 0x000);
        this.radius = typedArray.getDimensionPixelOffset(4, 0);
        this.arcStrokeWidth = typedArray.getDimensionPixelOffset(1, 0);
        this.circleStrokeWidth = typedArray.getDimensionPixelOffset(5, 0);
        this.textSize = typedArray.getDimensionPixelOffset(2, 0);
        textView = new TextView(context);
        // The attribute was already resolved to pixels, so the size is applied in px and not
        // scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(textView, params);
        typedArray.recycle();
        // A FrameLayout skips its own onDraw unless told otherwise.
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        width = getWidth();
        height = getHeight();
        this.textView.setText(getResources().getString(R.string.vids_common_progress, progress));

        // 外层背景圆环
        if (null == this.circlePaint) {
            // Each paint is built on the first draw only, from the color and stroke width held at
            // that moment.
            this.circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(this.circleColor);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(this.circleStrokeWidth);
        }
        // Centers use integer halves, so a width of 101 puts the center at x = 50.
        canvas.drawCircle(width / 2, height / 2, this.radius, circlePaint);

        // 内侧进度条
        if (null == this.paint) {
            this.paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(this.arcColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(this.arcStrokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        if (null == this.arcRect) {
            arcRect = new RectF();
        }
        arcRect.left = width / 2 - this.radius;
        arcRect.right = width / 2 + this.radius;
        arcRect.top = height / 2 - this.radius;
        arcRect.bottom = height / 2 + this.radius;
        // A negative sweep runs counter-clockwise from startAngle; progress 25 gives -25 * 360 /
        // 100 = -90, a quarter ring. Integer division truncates toward zero, so progress 1 gives
        // -3.
        int sweepAngle = (-progress) * 360 / 100;
        // A zero sweep would draw nothing; a one-degree arc with a round cap still shows a dot.
        if (0 == sweepAngle) {
            // 进度为 0 时扫过角度取 -1
            sweepAngle = -1;
        }
        canvas.drawArc(arcRect, this.startAngle, sweepAngle, false, paint);
        // Requests the next frame at once, so drawing never stops while the view is shown; with
        // the decrement below, the arc turns one degree per frame.
        invalidate();
        this.startAngle--;
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();
    }

    public void setProgress(final int progress) {
        // No invalidate is needed here, because the continuous redraw shows the new value on the
        // next frame.
        this.progress = progress;
    }

    public void setCircleColor(final int color) {
        // This reaches the ring only if it is called before the first draw, because circlePaint
        // takes its color once, when it is created.
        circleColor = color;
    }
}

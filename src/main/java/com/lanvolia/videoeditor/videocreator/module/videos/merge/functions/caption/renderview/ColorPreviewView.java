/*
 * Draws a filled preview box in the colour set by setPreviewColor, with an optional downward
 * triangular tail centred under it, and outlines the box in edgeLineColor only when the fill is
 * white. The outline is built once per size change in onSizeChanged from the view size, padding
 * and tail size, and onDraw fills and strokes that same path. Because of this, enableTail and
 * setTailSize must be called before layout, or before the next size change, to alter the shape.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lanvolia.videoeditor.videocreator.R;

/**
 * Color Preview View
 *
 *
 */
public class ColorPreviewView extends View {


    /**
     * Its colour is the preview colour, and onDraw also reads it back to decide whether the
     * outline is visible.
     */
    public Paint fillPaint;
    public Paint strokePaint;

    /**
     * Read only in onSizeChanged; changing it later has no visible effect until the view is
     * resized.
     */
    public boolean hasTail = false;
    public int tailSize;
    /**
     * Built in onSizeChanged and only read by onDraw.
     */
    public Path path;
    public int edgeLineColor;

    public ColorPreviewView(Context context) {
        super(context);
        initPaints(context);
    }

    public ColorPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ColorPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);

    }


    public void enableTail() {
        hasTail = true;
    }

    /**
     * Loads the tail size from resources. The stroke paint keeps its default width until
     * setEdgeLineWidth is called.
     */
    public final void initPaints(Context context) {


        Resources r = getResources();
        tailSize = getResources().getDimensionPixelSize(R.dimen.vids_baloon_tail_size);
        r.getDimension(R.dimen.color_preview_view_radius);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // With a tail, the box is inset by tailSize on every side so the tail tip stays inside the
        // view. For example, a 100x60 view with no padding and a tail of 10 gives a box from
        // (10,10) to (90,50), with the tail running (60,50), (50,60), (40,50).
        int _tailSize = hasTail ? tailSize : 0;

        int startX = _tailSize + getPaddingLeft();
        int startY = _tailSize + getPaddingTop();
        int endX = getWidth() - getPaddingRight() - _tailSize;
        int endY = getHeight() - getPaddingBottom() - _tailSize;

        Path p = new Path();

        // Traced clockwise: top edge, right edge, then the bottom edge from right to left with the
        // tail spliced in, then back up to the start.
        p.moveTo(startX, startY);
        p.lineTo(endX, startY);
        p.lineTo(endX, endY);

        if (hasTail) {
            p.lineTo(getWidth() / 2 + _tailSize, endY);
            p.lineTo(getWidth() / 2, endY + _tailSize);
            p.lineTo(getWidth() / 2 - _tailSize, endY);
        }

        p.lineTo(startX, endY);
        p.lineTo(startX, startY);

        path = p;

    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Fill first so the outline is drawn on top of the fill's edge.
        canvas.drawPath(path, fillPaint);

        //only draw edge-lines for white preview
        strokePaint.setColor(fillPaint.getColor() == Color.WHITE ? edgeLineColor : Color.TRANSPARENT);

        // For non-white colours the stroke is still drawn, but with a transparent colour.
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Set the color to be shown
     *
     * @param color
     */
    public void setPreviewColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Set color of edge line
     *
     * @param color
     */
    public void setEdgeLineColor(int color) {
        this.edgeLineColor = color;
        invalidate();
    }

    /**
     * Set width of edge line
     *
     * @param width
     */
    public void setEdgeLineWidth(int width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Does not rebuild the path or invalidate; the new size applies at the next onSizeChanged.
     */
    public void setTailSize(int tailSize) {
        this.tailSize = tailSize;
    }
}

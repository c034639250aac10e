package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

/**
 * The crop rectangle drawn over CropImageView. mRect is the crop in image pixels and imageBounds
 * the image; drawRect is mRect mapped onto the view by computeLayout.
 */
public class CropOverlay {

    public enum CropMode {None, Move, Grow}

    public enum HandleLocation {Out, In}

    /**
     * What the crop view's owner hears while the rectangle moves or is resized.
     */
    public interface CropListener {
        void onCropMoving(float tranX, float tranY);

        void onCropScaling(float scale, float angle);
    }

    public final View view;
    public final Paint outsidePaint = new Paint();
    public final Paint outlinePaint = new Paint();
    public final Paint handlePaint = new Paint();
    public int handleColor = Color.WHITE;
    public float outlineWidth;
    public float halfOutlineWidth;
    public float handleRadius;
    public float handleWidth;
    /** Smallest side, in pixels, that a limited rectangle may shrink to. */
    public float sizeRect;
    public float aspectRatio;
    public boolean limitSize;
    public boolean isEnableRatio;
    public CropMode mode = CropMode.None;
    public HandleLocation handleLocation = HandleLocation.In;
    public RectF mRect;
    public RectF imageBounds;
    public Rect drawRect;
    public CropListenerAdapter listener;

    public CropOverlay(View view) {
        this.view = view;
        outlinePaint.setColor(Color.WHITE);
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics());
    }

    /**
     * mRect in view coordinates, through the image view's matrix.
     */
    public Rect computeLayout() {
        RectF rect = new RectF(mRect);
        if (view instanceof ImageView) {
            ((ImageView) view).getImageMatrix().mapRect(rect);
        }
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    /**
     * The crop in image pixels, with the half outline that resetCrop took off added back.
     */
    public Rect getCropRect() {
        return new Rect((int) (mRect.left - halfOutlineWidth), (int) (mRect.top - halfOutlineWidth),
                (int) (mRect.right + halfOutlineWidth), (int) (mRect.bottom + halfOutlineWidth));
    }

    public boolean isLeftEdge(int touchMode) {
        return (touchMode & 2) != 0;
    }

    public boolean isRightEdge(int touchMode) {
        return (touchMode & 4) != 0;
    }

    public boolean isTopEdge(int touchMode) {
        return (touchMode & 8) != 0;
    }

    public boolean isBottomEdge(int touchMode) {
        return (touchMode & 16) != 0;
    }

    /**
     * Dims the view outside the rectangle, outlines it, and while growing marks the four corners.
     */
    public void draw(Canvas canvas) {
        Rect rect = drawRect != null ? drawRect : computeLayout();
        int width = view.getWidth();
        int height = view.getHeight();
        canvas.drawRect(0, 0, width, rect.top, outsidePaint);
        canvas.drawRect(0, rect.bottom, width, height, outsidePaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, outsidePaint);
        canvas.drawRect(rect.right, rect.top, width, rect.bottom, outsidePaint);
        outlinePaint.setStrokeWidth(outlineWidth);
        canvas.drawRect(rect, outlinePaint);
        if (mode == CropMode.Grow) {
            handlePaint.setStrokeWidth(handleWidth);
            float offset = handleLocation == HandleLocation.In ? handleWidth / 2 : -handleWidth / 2;
            float left = rect.left + offset;
            float top = rect.top + offset;
            float right = rect.right - offset;
            float bottom = rect.bottom - offset;
            float length = handleRadius;
            canvas.drawLine(left, top, left + length, top, handlePaint);
            canvas.drawLine(left, top, left, top + length, handlePaint);
            canvas.drawLine(right, top, right - length, top, handlePaint);
            canvas.drawLine(right, top, right, top + length, handlePaint);
            canvas.drawLine(left, bottom, left + length, bottom, handlePaint);
            canvas.drawLine(left, bottom, left, bottom - length, handlePaint);
            canvas.drawLine(right, bottom, right - length, bottom, handlePaint);
            canvas.drawLine(right, bottom, right, bottom - length, handlePaint);
        }
    }
}

/*
 * Draws a strip of up to ten thumbnails with two draggable cursors that select a time range in
 * milliseconds between 0 and maxValue, and reports each cursor change to the registered listeners.
 * All pixel positions depend on viewWidth, which only onDraw refreshes, so values given to setMax
 * or setPendingValues are held and applied on the next draw, right cursor first. Cursor values and
 * pixel positions are converted by valueToX and xToValue, and both are clamped to keep the cursors
 * on the track and 1000 ms apart where the track allows. Touch events pick a cursor by hit test,
 * move it and redraw.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lanvolia.videoeditor.videocreator.R;

import java.util.ArrayList;
import java.util.List;

public class RangeSeekBar extends View {

    /**
     * The callback interface to listener left cursor and right cursor value change
     */
    public interface RangeChangeListener {
        /**
         * fromUser is true for changes made by dragging in onTouchEvent, and otherwise whatever
         * the caller of a setter passed.
         */
        void onLeftCursorChanged(RangeSeekBar rangeSeekBar, long leftValue, boolean fromUser);

        void onRightCursorChanged(RangeSeekBar rangeSeekBar, long rightValue, boolean fromUser);
    }

    public interface InteractionListener {
        /**
         * Called on ACTION_UP and ACTION_CANCEL whether or not a cursor was being dragged.
         */
        void onTouchReleased();
    }

    public enum CursorStatus {
        LEFT, RIGHT, NONE;
    }

    /**
     * Width in pixels as last read in onDraw; it stays 0 until the first draw, when getTrackWidth
     * is still negative and positions computed from it are meaningless.
     */
    public int viewWidth;
    /**
     * Upper bound of the range in milliseconds; setMax keeps it at least 1.
     */
    public long maxValue = 60 * 1000;// ms
    /**
     * Cursor values in milliseconds, kept within 0 and maxValue by clampLeftValue and
     * clampRightValue.
     */
    public int leftValue;
    public int rightValue;

    /**
     * leftCursorX is the right edge of the left cursor image and rightCursorX the left edge of the
     * right one, so the selected span lies between them and the cursor images are drawn outside
     * it.
     */
    public int leftCursorX;
    public int rightCursorX;
    /**
     * cursor being dragged: 1 for the left cursor, 2 for the right cursor, 0 for none
     */
    public int touchCursor = 0;

    // values applied on the next draw
    public boolean hasPendingValues = false;
    /**
     * -1 marks a pending value as already applied.
     */
    public int pendingRightValue = -1;
    public int pendingLeftValue = -1;

    /**
     * Extra slop, 6 pixels plus 4 dp, added around each cursor in the second pass of
     * hitTestCursor.
     */
    public static final int touchTolerance = 6
            + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
            Resources.getSystem().getDisplayMetrics());
    /**
     * Chooses which cursor is drawn with pressedCursor and which value the selected-cursor getter
     * and setter use.
     */
    public CursorStatus cursorStatus = CursorStatus.LEFT;
    public Drawable normalCursor;
    public Drawable pressedCursor;
    /**
     * Only the first ten are drawn, each one tenth of the track wide.
     */
    public List<Bitmap> thumbnails = new ArrayList<Bitmap>();
    public RectF rect = new RectF();
    public Paint blockPaint;
    public Paint linePaint;
    /**
     * 0 masks between the cursors, 1 masks outside them; any other value draws neither mask nor
     * border lines.
     */
    public int maskMode = 1;
    /**
     * Stroke width: 2 dp truncated to whole pixels, minus one.
     */
    public float lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
            Resources.getSystem().getDisplayMetrics()) - 1;
    public RectF leftCursorRect = new RectF();
    public RectF rightCursorRect = new RectF();
    /**
     * Listeners are called in the order added; duplicates are not checked, so a listener added
     * twice is called twice.
     */
    public List<RangeChangeListener> rangeListeners = new ArrayList<RangeChangeListener>();
    public InteractionListener iActionListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The intrinsic width of the normal cursor drawable becomes the cursor width used by all
        // geometry below.
        Resources res = context.getApplicationContext().getResources();
        normalCursor = res.getDrawable(R.drawable.vids_cut_rangebar_cursor_normal);
        pressedCursor = res.getDrawable(R.drawable.vids_cut_rangebar_cursor_press);
    }

    /**
     * Get the {@link Bitmap Bitmap} of a given {@link Drawable Drawable} object
     *
     * @return the {@link Bitmap Bitmap}, or null if the drawable is not a {@link BitmapDrawable BitmapDrawable}
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        return null;
    }

    private int getCursorWidth() {
        // With no cursor drawable the width is 0, so the track spans the whole padded width.
        if (normalCursor == null)
            return 0;
        return normalCursor.getIntrinsicWidth();
    }

    private int getTotalWidth() {
        return viewWidth;
    }

    private int getTrackWidth() {
        // Pixels between the inner limits of the two cursor areas. Example: width 500, cursor 20,
        // no padding gives 500 - 40 = 460.
        return getTotalWidth() - getCursorWidth() * 2 - getPaddingLeft() - getPaddingRight();
    }

    private int getContentTop() {
        return getPaddingTop();
    }

    private int getContentBottom() {
        return getHeight() - getPaddingBottom();
    }

    /**
     * using for set max value
     */
    public void setMax(int max) {
        // Clamped to 1 so valueToX and the interval in the clamp methods never divide by zero.
        if (max < 1) {
            max = 1;
        }

        this.maxValue = max;
        // Resets the range to the full span; it takes effect only on the next draw, because
        // positions need viewWidth.
        setPendingValues(0, max);
    }

    /**
     * set the cursor values to apply on the next draw
     */
    public void setPendingValues(int left, int right) {
        // Nothing is redrawn here, so the caller must cause a draw for these to apply.
        pendingLeftValue = left;
        pendingRightValue = right;
        hasPendingValues = true;
    }

    public void setLeftCursorValue(int left, boolean fromUser) {
        // The value becomes a position, which is clamped to the track and to the right cursor; if
        // it moved, the value is read back from it, then clamped to 0 and 1000 below the right
        // value. Example with the 460 px track, maxValue 60000 and right cursor at 480: 59900 maps
        // to x 479, is clamped to 480 - 7 = 473, reads back as 59086 and ends at 59000.
        leftValue = left;
        leftCursorX = valueToX(leftValue);
        if (clampLeftCursor()) {
            leftValue = xToValue(leftCursorX);
        }
        clampLeftValue();
        notifyLeftChanged(fromUser);
    }

    public void setRightCursorValue(int right, boolean fromUser) {
        // Mirrors setLeftCursorValue, clamping against leftCursorX plus the gap and the track end,
        // then against leftValue + 1000 and maxValue.
        rightValue = right;
        rightCursorX = valueToX(rightValue);
        if (clampRightCursor()) {
            rightValue = xToValue(rightCursorX);
        }
        clampRightValue();
        notifyRightChanged(fromUser);
    }

    /**
     * add thumbs for the range seek bar
     */
    public void addThumbnail(Bitmap thumb) {
        if (thumb == null) {
            return;
        }
        this.thumbnails.add(thumb);
        // postInvalidate may be called off the UI thread, so thumbnails can be added from a loader
        // thread.
        postInvalidate();
    }

    /**
     * clear thumbnails
     */
    public void clearThumbnails() {
        this.thumbnails.clear();
        postInvalidate();
    }

    /**
     * add display value change listener
     */
    public void addRangeListener(RangeChangeListener rangeListener) {
        rangeListeners.add(rangeListener);
    }

    public final void notifyLeftChanged(boolean fromUser) {
        for (RangeChangeListener rangeListener : rangeListeners) {
            rangeListener.onLeftCursorChanged(this, leftValue, fromUser);
        }
    }

    public final void notifyRightChanged(boolean fromUser) {
        for (RangeChangeListener rangeListener : rangeListeners) {
            rangeListener.onRightCursorChanged(this, rightValue, fromUser);
        }
    }

    public final boolean clampLeftCursor() {
        boolean jumpEvent = false;
        // interval is the pixel width of 1000 ms on the track: 460 * 1000 / 60000 = 7 after
        // truncation. The track-start check runs second, so it wins when the two limits conflict;
        // the result is true when either limit moved the cursor.
        int interval = (int) (getTrackWidth() * 1000L / maxValue); //cursor interval
        if (leftCursorX > rightCursorX - interval) {
            leftCursorX = rightCursorX - interval;
            jumpEvent = true;
        }
        if (leftCursorX < getCursorWidth() + getPaddingLeft()) {
            leftCursorX = getCursorWidth() + getPaddingLeft();
            jumpEvent = true;
        }
        return jumpEvent;
    }

    public final boolean clampRightCursor() {
        boolean jumpEvent = false;
        // Same interval as clampLeftCursor; the track-end check runs last and wins over the gap to
        // the left cursor.
        int interval = (int) (getTrackWidth() * 1000L / maxValue);
        if (rightCursorX < leftCursorX + interval) {
            rightCursorX = leftCursorX + interval;
            jumpEvent = true;
        }
        if (rightCursorX > getTotalWidth() - getCursorWidth() - getPaddingRight()) {
            rightCursorX = getTotalWidth() - getCursorWidth() - getPaddingRight();
            jumpEvent = true;
        }
        return jumpEvent;
    }

    public final int valueToX(long value) {
        // Guards the division below; setMax keeps maxValue at least 1, so this only matters if the
        // public field is set directly.
        if (maxValue <= 0) {
            return 0;
        }
        // Linear map offset by padding and the left cursor width, computed in long so value times
        // track width cannot overflow int. Example: 30000 on the 460 px track gives 20 + 230 =
        // 250.
        return getPaddingLeft() + getCursorWidth() + (int) (value * getTrackWidth() / maxValue);
    }

    public final int xToValue(int x) {
        int trackWidth = getTrackWidth();
        if (trackWidth == 0) {
            return 0;
        }
        // Inverse of valueToX, truncated toward zero: x 250 gives (250 - 20) * 60000 / 460 =
        // 30000.
        return (int) ((x - getCursorWidth() - getPaddingLeft()) * maxValue / trackWidth);
    }

    public static boolean isInRange(int point, int rangeLow, int rangeHigh) {
        // Both ends are excluded, so a point exactly on a cursor edge misses the first pass of
        // hitTestCursor and is caught by the widened second pass.
        return point > rangeLow && point < rangeHigh;
    }

    /**
     * return the cursor at the given x coordinate
     *
     * @return 1 for the left cursor, 2 for the right cursor, 0 for none
     */
    public final int hitTestCursor(int x) {
        // The exact cursor areas are tried before the areas widened by touchTolerance, so a touch
        // on one cursor's body wins even inside the other's slop; in each pass the left cursor is
        // checked first.
        int tempX;
        int radius = getCursorWidth();

        tempX = leftCursorX;
        if (isInRange(x, tempX - radius, tempX)) {
            return 1;
        }

        tempX = rightCursorX;
        if (isInRange(x, tempX, tempX + radius)) {
            return 2;
        }

        tempX = leftCursorX;
        if (isInRange(x, tempX - radius - touchTolerance, tempX + touchTolerance)) {
            return 1;
        }

        tempX = rightCursorX;
        if (isInRange(x, tempX - touchTolerance, tempX + radius + touchTolerance)) {
            return 2;
        }

        return 0;
    }

    public final void clampLeftValue() {
        // Keeps the left value at least 1000 ms below the right one; the check against 0 runs
        // last, so it wins when rightValue is under 1000.
        if (leftValue > rightValue - 1000) {
            leftValue = (int) (rightValue - 1000);
        }
        if (leftValue < 0) {
            leftValue = 0;
        }
    }

    public final void clampRightValue() {
        // Keeps the right value at least 1000 ms above the left one; the cap at maxValue runs last
        // and wins when the two conflict.
        if (rightValue < leftValue + 1000) {
            rightValue = (int) (leftValue + 1000);
        }
        if (rightValue > maxValue) {
            rightValue = (int) maxValue;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureSpace = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rounds the width down so the track width is a multiple of ten and the ten thumbnail
        // slots of trackWidth / 10 fill it exactly. Example: 517 px with 40 px of cursors and
        // padding leaves 477, rounded to 470, giving 510.
        int horizontalPaddings = getCursorWidth() * 2 + getPaddingLeft() + getPaddingRight();
        width = (int) ((width - horizontalPaddings) / 10.0) * 10 + horizontalPaddings;

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMeasureSpace);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All geometry helpers read viewWidth, so it is refreshed before any cursor position is
        // computed. After a width change the cursors are placed again from their values.
        int newWidth = getWidth();
        // Skipped on the first draw, when viewWidth is 0 and no cursor has been placed yet.
        if (newWidth != viewWidth && viewWidth > 0) {
            viewWidth = newWidth;
            leftCursorX = valueToX(leftValue);
            rightCursorX = valueToX(rightValue);
        }
        viewWidth = newWidth;
        if (maxValue < 0) {
            return;
        }
        // nothing is drawn until the range has been set
        if (!hasPendingValues) {
            return;
        }
        // The right value is applied first so the left cursor is clamped against the new right
        // position and value, not the previous ones; both are applied with fromUser false.
        if (pendingRightValue != -1) {
            setRightCursorValue(pendingRightValue, false);
            pendingRightValue = -1;
        }
        if (pendingLeftValue != -1) {
            setLeftCursorValue(pendingLeftValue, false);
            pendingLeftValue = -1;
        }

        int thumbCount = thumbnails.size();
        if (thumbCount != 0) {
            // Slots start at the track start and each bitmap is stretched to its slot and the full
            // content height, whatever its aspect ratio.
            final int thumbWidth = getTrackWidth() / 10;
            int thumbX = getCursorWidth() + getPaddingLeft();
            for (int index = 0; index < Math.min(thumbCount, 10); index++) {
                Bitmap bitmap;
                bitmap = thumbnails.get(index);
                int thumbStart = thumbX;

                rect.left = thumbStart;
                rect.right = rect.left + thumbWidth;
                rect.top = getContentTop();
                rect.bottom = getContentBottom();

                try {
                    canvas.drawBitmap(bitmap, null, rect, null);
                } catch (RuntimeException e) {
                    // skip thumbnails that cannot be drawn
                }
                thumbX += thumbWidth;
            }
        }

        // Paints are created on the first draw and reused afterwards.
        if (blockPaint == null) {
            blockPaint = new Paint();
            blockPaint.setColor(0xA0000000);
        }
        // mode 0 masks the part between the cursors, mode 1 the parts outside them
        if (maskMode == 0) {
            canvas.drawRect(leftCursorX, getPaddingTop(), rightCursorX, getContentBottom(), blockPaint);
        } else if (maskMode == 1) {
            // startX and endX are the two ends of the track.
            int startX = getCursorWidth() + getPaddingLeft();
            int endX = getTrackWidth() + getCursorWidth() + getPaddingLeft();

            canvas.drawRect(startX, getPaddingTop(), leftCursorX, getContentBottom(), blockPaint);
            canvas.drawRect(rightCursorX, getPaddingTop(), endX, getContentBottom(), blockPaint);
        }
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(getResources().getColor(R.color.vids_colorPrimary));
            linePaint.setStrokeWidth(lineWidth);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setAntiAlias(true);
        }
        if (maskMode == 0) {
            int startX = getCursorWidth() + getPaddingLeft();
            int endX = getTrackWidth() + getCursorWidth() + getPaddingLeft();
            // Outer border lines are drawn only when that outer part is wider than one cursor;
            // horizontal lines are inset by half the stroke so their round caps end at the cursor
            // edges.
            if (leftCursorX > startX + getCursorWidth()) {
                canvas.drawLine(getPaddingLeft() + getCursorWidth(), getPaddingTop(), getPaddingLeft() + getCursorWidth(),
                        getContentBottom(), linePaint);
                canvas.drawLine(startX + lineWidth / 2, getPaddingTop(), leftCursorX - lineWidth / 2, getPaddingTop(),
                        linePaint);
                canvas.drawLine(startX + lineWidth / 2, getContentBottom(), leftCursorX - lineWidth / 2, getContentBottom(),
                        linePaint);
            }
            if (rightCursorX < endX - getCursorWidth()) {
                canvas.drawLine(rightCursorX + lineWidth / 2, getPaddingTop(), endX - lineWidth / 2, getPaddingTop(),
                        linePaint);
                canvas.drawLine(rightCursorX + lineWidth / 2, getContentBottom(), endX - lineWidth / 2, getContentBottom(),
                        linePaint);
                canvas.drawLine(getWidth() - getPaddingRight() - getCursorWidth(), getPaddingTop(),
                        getWidth() - getPaddingRight() - getCursorWidth(), getContentBottom(), linePaint);
            }
        } else if (maskMode == 1) {
            // Top and bottom lines run from the outer edge of the left cursor image to the outer
            // edge of the right one, framing both cursors and the selection.
            canvas.drawLine(leftCursorX - getCursorWidth() + lineWidth / 2, getPaddingTop(),
                    rightCursorX + getCursorWidth() - lineWidth / 2, getPaddingTop(), linePaint);
            canvas.drawLine(leftCursorX - getCursorWidth() + lineWidth / 2, getContentBottom(),
                    rightCursorX + getCursorWidth() - lineWidth / 2, getContentBottom(), linePaint);
        }

        // toBitmap gives null for drawables that are not bitmap-backed, and that cursor is then
        // not drawn; with CursorStatus.NONE both use the normal image.
        Bitmap leftCursorBitmap = toBitmap(CursorStatus.LEFT.equals(cursorStatus) ? pressedCursor
                : normalCursor);
        Bitmap rightCursorBitmap = toBitmap(CursorStatus.RIGHT.equals(cursorStatus) ? pressedCursor
                : normalCursor);

        if (leftCursorBitmap != null) {
            // The left cursor image sits just left of leftCursorX and the right one just right of
            // rightCursorX.
            leftCursorRect.left = leftCursorX - getCursorWidth();
            leftCursorRect.right = leftCursorX;
            leftCursorRect.top = getPaddingTop();
            leftCursorRect.bottom = getContentBottom();

            canvas.drawBitmap(leftCursorBitmap, null, leftCursorRect, null);
        }

        if (rightCursorBitmap != null) {
            rightCursorRect.left = rightCursorX;
            rightCursorRect.right = rightCursorX + getCursorWidth();
            rightCursorRect.top = getPaddingTop();
            rightCursorRect.bottom = getContentBottom();

            canvas.drawBitmap(rightCursorBitmap, null, rightCursorRect, null);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On down the chosen cursor is centred under the finger, half a cursor width from
                // its inner edge; neither position nor value is clamped until the first move.
                touchCursor = hitTestCursor((int) eventX);
                if (1 == touchCursor) {
                    cursorStatus = CursorStatus.LEFT;
                    leftCursorX = (int) eventX + getCursorWidth() / 2;
                } else if (2 == touchCursor) {
                    cursorStatus = CursorStatus.RIGHT;
                    rightCursorX = (int) eventX - getCursorWidth() / 2;
                }
                break;
            // touchCursor is kept after release; the next down replaces it.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (null != iActionListener) {
                    iActionListener.onTouchReleased();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move repositions the held cursor, clamps its pixel position, reads the
                // value back from it, clamps the value and notifies with fromUser true.
                if (touchCursor == 1) {
                    leftCursorX = (int) eventX + getCursorWidth() / 2;
                    clampLeftCursor();
                    leftValue = xToValue(leftCursorX);
                    clampLeftValue();
                    notifyLeftChanged(true);
                } else if (touchCursor == 2) {
                    rightCursorX = (int) eventX - getCursorWidth() / 2;
                    clampRightCursor();
                    rightValue = xToValue(rightCursorX);
                    clampRightValue();
                    notifyRightChanged(true);
                } else {
                    // With no cursor held, a drag that slides onto a cursor picks it up for the
                    // following moves.
                    int touched = hitTestCursor((int) eventX);
                    if (touched != touchCursor) {
                        touchCursor = touched;
                        if (1 == touchCursor) {
                            cursorStatus = CursorStatus.LEFT;
                        } else if (2 == touchCursor) {
                            cursorStatus = CursorStatus.RIGHT;
                        }
                    }
                }
                break;
        }
        // Every event redraws and is consumed, including touches that hit no cursor.
        invalidate();
        return true;
    }

    /**
     * set the selected status of range bar
     *
     * @param cursor LEFT,RIGHT or NONE
     */
    public void setCursorStatus(CursorStatus cursor) {
        this.cursorStatus = cursor;
        postInvalidate();
    }

    /**
     * get the current selected cursor
     *
     * @return LEFT,RIGHT or NONE
     */
    public CursorStatus getCursorStatus() {
        return cursorStatus;
    }

    /**
     * get the selected cursor's value
     *
     * @return cursor's value, or -1 if no cursor is selected
     */
    public int getSelectedCursorValue() {
        // Returns -1 for NONE and also for a null status.
        if (CursorStatus.LEFT.equals(cursorStatus)) {
            return getLeftCursorValue();
        }
        if (CursorStatus.RIGHT.equals(cursorStatus)) {
            return getRightCursorValue();
        }
        return -1;
    }

    /**
     * set the value for the selected cursor
     *
     * @param value cursor value
     */
    public void setSelectedCursorValue(int value, boolean fromUser) {
        // With no selected cursor nothing changes and no redraw is posted.
        if (CursorStatus.LEFT.equals(cursorStatus)) {
            setLeftCursorValue(value, fromUser);
        } else if (CursorStatus.RIGHT.equals(cursorStatus)) {
            setRightCursorValue(value, fromUser);
        } else {
            return;
        }
        postInvalidate();
    }

    /**
     * set the mask display mode
     *
     * @param maskMode 0 to mask the part between the cursors, 1 to mask the parts outside them
     */
    public void setMaskMode(int maskMode) {
        this.maskMode = maskMode;
        // invalidate, unlike postInvalidate used by the other setters, has to run on the UI
        // thread.
        invalidate();
    }

    /**
     * get the mask display mode
     *
     * @return maskMode
     */
    public int getMaskMode() {
        return maskMode;
    }

    public int getLeftCursorValue() {
        return leftValue;
    }

    public int getRightCursorValue() {
        return rightValue;
    }

    public int getLeftCursorX() {
        return leftCursorX;
    }

    public int getRightCursorX() {
        return rightCursorX;
    }

    public void setInteraction(InteractionListener iActionListener) {
        this.iActionListener = iActionListener;
    }

    public int getMax() {
        // Narrows maxValue to int.
        return (int) maxValue;
    }

}

/*
 * Draws a horizontal track with two draggable range cursors and a needle cursor kept between them,
 * and maps pixel X positions to integer values from 0 to maxValue and back. Each cursor has a
 * value field and a pixel field kept in step: setters and touch drags derive one from the other
 * through valueToPosition and positionToValue, then clamp both to the track and to the other
 * cursors. Until onDraw has seen a width, setters only store values; valuesDirty makes the next
 * onDraw reapply them through the setters, and a later width change recomputes pixel positions
 * from values. Touches hit-test the cursors, move the pressed one and report selection, value
 * changes and release to every registered OnCursorChangeListener.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.music.toolview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lanvolia.videoeditor.videocreator.R;


import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * Track geometry is recomputed on every call from padding, viewWidth, cursor drawable size and
 * label widths, so changing any of these moves every cursor position derived afterwards.
 */
public class RangeSeekBar
        extends View
{
    /**
     * Half-width in pixels of the extra touch band around the needle, filled in by the static
     * block at the end of the class.
     */
    public static final int touchTolerance;
    /**
     * Pixel X of each cursor's center in view coordinates; these are the positions drawn and
     * hit-tested, and are kept consistent with the value fields by the setters and by
     * onTouchEvent.
     */
    public int leftCursorX;
    public int rightCursorX;
    public int needleCursorX;
    /**
     * When true, the next onDraw pushes the stored values back through the setters; it is set by
     * the constructor and by setMax.
     */
    public boolean valuesDirty = false;

    public long maxValue = 60000;
    public boolean showLabels = true;
    public int labelTextSize = 40;
    public int labelColorEnabled = 0xFF999999;
    public int labelColorSelected = 0xFF999999;
    public int labelColorDisabled = 0xFF999999;
    public int labelPadding = 20;
    public int leftLabelWidth = 0;
    public int rightLabelWidth = 0;

    public Format labelFormat;

    public enum CursorStatus {
        LEFT,
        RIGHT,
        NEEDLE,
        NONE
    }

    /**
     * Chooses which cursor setSelectedCursorValue and setCurrentSelectedCursorValue change; NONE
     * makes both do nothing.
     */
    public CursorStatus cursorStatus = CursorStatus.LEFT;
    /**
     * Decides which range cursor is drawn last, gets the selected drawable state and label color,
     * and wins the hit test where the two overlap.
     */
    public boolean leftCursorOnTop = false;
    public int pressedCursor = 0;//1:leftCursor 2:rightCursor 3:needle
    public int maskMode = 1; // 0=background, 1=progress
    public int trackHeight = 16;
    /**
     * Values run from 0 to maxValue; the setters keep left at or below right and the needle
     * between them.
     */
    public int leftCursorValue;
    public int rightCursorValue;
    public int needleCursorValue;
    public Drawable progressDrawable;
    public Drawable backgroundDrawable;
    public Drawable disabledDrawable;
    public Drawable rangeCursorDrawable;
    public Drawable needleCursorDrawable;
    /**
     * Listeners are called in the order they were added, on the thread that triggers the change.
     */
    public List<OnCursorChangeListener> listeners = new ArrayList<OnCursorChangeListener>();
    public Paint labelPaint;
    /**
     * Width recorded by onDraw; 0 before the first draw, which makes the value setters store a
     * value and return without positioning or notifying.
     */
    public int viewWidth;

    public RangeSeekBar(Context context) {
        this(context, null, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Defaults are reassigned here and then passed as fallbacks to the attribute reads below.
        trackHeight = 16;
        maxValue = 60000;
        showLabels = false;
        labelTextSize = 40;
        labelColorEnabled = 0xFF999999;
        labelColorSelected = 0xFF999999;
        labelColorDisabled = 0xFF999999;
        labelPadding = 20;
        valuesDirty=true;
        maskMode=1;
        leftCursorValue=0;
        rightCursorValue= (int) maxValue;

        // Styled attributes are read by index into the RangeSeekBar styleable, each index used for
        // one property as shown below.
        final TypedArray arr =
                context.obtainStyledAttributes(
                        attrs, R.styleable.RangeSeekBar, defStyleAttr, 0);

        // 进度条
        Drawable trackDrawable = arr.getDrawable(9);
        // A LayerDrawable supplies separate progress and background layers by id; any other
        // drawable becomes the progress layer alone, leaving backgroundDrawable null so onDraw
        // paints no outer mask.
        if (trackDrawable != null) {
            if (trackDrawable instanceof LayerDrawable) {
                LayerDrawable trackLayer = (LayerDrawable)trackDrawable;
                progressDrawable = trackLayer.findDrawableByLayerId(android.R.id.progress);
                backgroundDrawable = trackLayer.findDrawableByLayerId(android.R.id.background);
                // Level 10000 is the full Drawable level, so a level-driven layer such as a clip
                // drawable is shown across its whole bounds.
                if (progressDrawable != null)
                    progressDrawable.setLevel(10000);
                if (disabledDrawable != null)
                    disabledDrawable.setLevel(10000);
            } else {
                progressDrawable = trackDrawable;
            }
        }

        disabledDrawable = arr.getDrawable(8);
        if (disabledDrawable != null)
            disabledDrawable.setLevel(10000);
        // Without a disabled drawable the background layer is used for the disabled track.
        if (disabledDrawable == null)
            disabledDrawable = backgroundDrawable;

        // 游标
        rangeCursorDrawable = arr.getDrawable(7);
        // 指针
        needleCursorDrawable = arr.getDrawable(5);

        trackHeight = arr.getDimensionPixelSize(10, trackHeight);

        // A max read from attributes is not clamped to at least 1 as setMax does.
        maxValue = arr.getInt(4, (int) maxValue);
        maskMode = arr.getInt(3, maskMode);
        showLabels = arr.getBoolean(6, showLabels);
        labelTextSize = arr.getDimensionPixelSize(2, labelTextSize);

        // The enabled, selected and disabled label colors are looked up for the ENABLED, SELECTED
        // and empty state sets, each falling back to the same grey.
        ColorStateList labelColors =
                arr.getColorStateList(0);
        if (labelColors != null) {
            labelColorEnabled =
                    labelColors.getColorForState(ENABLED_STATE_SET, 0xFF999999);
            labelColorSelected =
                    labelColors.getColorForState(SELECTED_STATE_SET, 0xFF999999);
            labelColorDisabled =
                    labelColors.getColorForState(EMPTY_STATE_SET, 0xFF999999);
        }

        labelPadding = arr.getDimensionPixelSize(1, labelPadding);

        // The right cursor starts at the max just read, so the whole range is selected at first.
        rightCursorValue = (int) maxValue;

        labelPaint = new Paint();
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(labelColorEnabled);
        labelPaint.setAntiAlias(true);
        // Label widths are measured with labelPaint, so this must follow the paint setup; they
        // feed getTrackStart and getTrackWidth.
        updateLabelWidths();

        arr.recycle();

        // Re-applying the current enabled state pushes the matching state set onto the needle
        // drawable.
        setEnabled(isEnabled());
    }

    public void addOnCursorChangeListener(OnCursorChangeListener listener) {
        listeners.add(listener);
    }

    // 是否触及
    public static boolean isInRange(int x, int a, int b) {
        // Both bounds are exclusive, so a touch exactly on an edge misses and a zero-width range
        // never matches.
        return x > a && x < b;
    }

    private int getTrackBottom() {
        int y = getTrackCenterY();
        return y + trackHeight / 2;
    }

    /**
     * Vertical center of the content area below the label band; for height 100, no padding and
     * labels hidden this gives 50.
     */
    private int getTrackCenterY() {
        int top = getContentTop() + getLabelHeight();
        int bottom = getContentBottom();
        return top + (bottom - top) / 2;
    }

    private int getContentBottom() {
        return getHeight() - getPaddingBottom();
    }

    private int getContentTop() {
        return getPaddingTop();
    }

    private int getLabelHeight() {
        return showLabels ? labelTextSize + labelPadding : 0;
    }

    private int getNeedleCursorHeight() {
        return needleCursorDrawable == null ? 0 : needleCursorDrawable.getIntrinsicHeight();
    }

    private int getNeedleCursorWidth() {
        return needleCursorDrawable == null ? 0 : needleCursorDrawable.getIntrinsicWidth();
    }

    private int getRangeCursorHeight() {
        return rangeCursorDrawable == null ? 0 : rangeCursorDrawable.getIntrinsicHeight();
    }

    private int getRangeCursorWidth() {
        return rangeCursorDrawable == null ? 0 : rangeCursorDrawable.getIntrinsicWidth();
    }

    public int getLeftCursorX() {
        return leftCursorX;
    }

    /**
     * Right end of the track in pixels; with no labels, zero padding, viewWidth 1000 and a 40px
     * cursor, start is 20 and end is 980.
     */
    private int getTrackEnd() {
        return getTrackStart() + getTrackWidth();
    }

    /**
     * The left inset is half the cursor width, widened to half the left label width when labels
     * are shown, so a cursor or label centered at the track start stays inside the view.
     */
    private int getTrackStart() {
        int offset;
        if (showLabels)
            offset = Math.max(leftLabelWidth / 2, getRangeCursorWidth() / 2);
        else
            offset = getRangeCursorWidth() / 2;
        return offset + getPaddingLeft();
    }

    private int getTrackTop() {
        return getTrackCenterY() - trackHeight / 2;
    }

    /**
     * The width subtracts a full cursor width, or the average label width if larger, so equal
     * half-widths are reserved at both ends.
     */
    private int getTrackWidth() {
        return viewWidth
                - getPaddingLeft()
                - getPaddingRight()
                - Math.max(getRangeCursorWidth(), (leftLabelWidth + rightLabelWidth) / 2);
    }

    /**
     * Converts a view X to a value by scaling its offset from the track start; with start 20,
     * width 960 and max 60000, x 500 gives 480 * 60000 / 960 = 30000. X outside the track gives
     * values below 0 or above max, which callers clamp.
     */
    public final int positionToValue(int x) {
        final int length = getTrackWidth();
        if (length == 0)
            return 0;
        int position = x - getTrackStart();
        return (int) (position * maxValue / length);
    }

    public int getNeedleCursorX() {
        return needleCursorX;
    }

    public int getNeedleCursorValue() {
        return needleCursorValue;
    }

    /**
     * Inverse of positionToValue: value 30000 with the same track maps back to 20 + 30000 * 960 /
     * 60000 = 500. Integer division can lose a pixel or a value unit on the round trip.
     */
    public final int valueToPosition(long value) {
        if (maxValue <= 0)
            return 0;
        return getTrackStart() + (int)(value * getTrackWidth() / maxValue);
    }

    /**
     * With check set, the value is first clamped to the range cursors' values, then the pixel
     * position to their pixel positions, and the value is recomputed only if the pixel clamp moved
     * it. The notification carries fromUser false.
     */
    public void applyNeedleCursorValue(int x, boolean check) {
        this.needleCursorValue = x;
        if (viewWidth <= 0)
            return;
        if(check) {
            if (needleCursorValue < leftCursorValue)
                needleCursorValue = leftCursorValue;
            if (needleCursorValue > rightCursorValue)
                needleCursorValue = rightCursorValue;
        }
        needleCursorX = valueToPosition(needleCursorValue);
        if (check && clampNeedleCursor())
            needleCursorValue = positionToValue(needleCursorX);
        notifyCursorValueChanged(CursorStatus.NEEDLE, needleCursorValue, false);
    }

    /**
     * Centers the drawable on x horizontally and on the track center vertically at its intrinsic
     * size; odd sizes lose a pixel to the halving.
     */
    public final void drawCursor(Canvas canvas, Drawable drawable, int x) {
        if (null == drawable)
            return;
        int halfWidth = drawable.getIntrinsicWidth() / 2;
        int halfHeight = drawable.getIntrinsicHeight() / 2;

        drawable.setBounds(x - halfWidth, getTrackCenterY() - halfHeight,
                x + halfWidth, getTrackCenterY() + halfHeight);

        drawable.draw(canvas);
    }

    /**
     * Despite its name, this calls onCursorSelected; onTouchEvent uses it when a cursor is picked
     * up.
     */
    public final void notifyCursorReleased(CursorStatus status) {
        for (OnCursorChangeListener listener : listeners) {
            listener.onCursorSelected(this, status);
        }
    }

    public final void notifyCursorValueChanged(CursorStatus status, int value, boolean fromUser) {
        for (OnCursorChangeListener listener : listeners) {
            listener.onCursorValueChanged(this, status, value, fromUser);
        }
    }

    /**
     * minRange works out to 0, so the left cursor may sit exactly on the right one; it is also
     * held at or after the track start. Returns true when X moved so the caller can recompute the
     * value from it.
     */
    public final boolean clampLeftCursor() {
        final int minRange = (int)(getTrackWidth() * 0 / maxValue);
        boolean changed = false;
        if (leftCursorX > rightCursorX - minRange) {
            leftCursorX = rightCursorX - minRange;
            changed = true;
        }
        if (leftCursorX < getTrackStart()) {
            leftCursorX = getTrackStart();
            changed = true;
        }
        return changed;
    }

    /**
     * Keeps the needle between the two range cursors' pixel positions and reports whether it
     * moved.
     */
    public final boolean clampNeedleCursor() {
        if (needleCursorX < leftCursorX) {
            needleCursorX = leftCursorX;
            return  true;
        }
        if (needleCursorX > rightCursorX) {
            needleCursorX = rightCursorX;
            return  true;
        }
        return false;
    }

    /**
     * Value-space counterpart of clampLeftCursor: left stays within 0 and rightCursorValue.
     */
    public final void clampLeftCursorValue() {
        if (leftCursorValue > rightCursorValue - 0)
            leftCursorValue = (int)(rightCursorValue - 0);
        if (leftCursorValue < 0)
            leftCursorValue = 0;
    }

    /**
     * Mirrors clampLeftCursor: right stays at or after the left cursor and at or before the track
     * end.
     */
    public final boolean clampRightCursor() {
        final int minRange = (int)(getTrackWidth() * 0 / maxValue);
        boolean changed = false;
        if (rightCursorX < leftCursorX + minRange) {
            rightCursorX = leftCursorX + minRange;
            changed = true;
        }
        if (rightCursorX > getTrackEnd()) {
            rightCursorX = getTrackEnd();
            changed = true;
        }
        return changed;
    }

    /**
     * Right stays within leftCursorValue and maxValue.
     */
    public final void clampRightCursorValue() {
        if (rightCursorValue < leftCursorValue + 0)
            rightCursorValue = (int)(leftCursorValue + 0);
        if (rightCursorValue > maxValue)
            rightCursorValue = (int)maxValue;
    }

    /**
     * Returns 1 for left, 2 for right, 3 for needle, 0 for none. The cursor drawn on top is tested
     * first, so where the range cursors overlap the visible one is picked; the needle is tested
     * only if neither range cursor matches.
     */
    public final int getTouchedCursor(int x) {

        int cursorWidth = getRangeCursorWidth() / 2;
        if (leftCursorOnTop) {
            if (isInRange(x,
                    leftCursorX - cursorWidth,
                    leftCursorX + cursorWidth))
                return 1;
            if (isInRange(x,
                    rightCursorX - cursorWidth,
                    rightCursorX + cursorWidth))
                return 2;
        } else {
            if (isInRange(x,
                    rightCursorX - cursorWidth,
                    rightCursorX + cursorWidth))
                return 2;
            if (isInRange(x,
                    leftCursorX - cursorWidth,
                    leftCursorX + cursorWidth))
                return 1;
        }

        int needleWidth = getNeedleCursorWidth() / 2;
        if (isInRange(x, needleCursorX - needleWidth, needleCursorX + needleWidth))
            return 3;

        // A needle narrower than the tolerance band, or without a drawable, can still be grabbed
        // within touchTolerance pixels of its center.
        if (isInRange(x, needleCursorX - touchTolerance, needleCursorX + touchTolerance))
            return 3;
        return 0;
    }

    /**
     * The labels for 0 and maxValue are measured to size the track insets; with labels hidden both
     * widths are 0 and the insets depend only on the cursor width.
     */
    public final void updateLabelWidths() {
        if (showLabels) {
            String labelLeft = String.valueOf(0);
            String labelRight = String.valueOf(maxValue);
            if (labelFormat != null) {
                labelLeft = labelFormat.format(0);
                labelRight = labelFormat.format(maxValue);
            }
            leftLabelWidth = (int)Math.ceil(labelPaint.measureText(labelLeft));
            rightLabelWidth = (int)Math.ceil(labelPaint.measureText(labelRight));
        } else {
            leftLabelWidth = 0;
            rightLabelWidth = 0;
        }
    }

    public CursorStatus getCursorStatus() {
        return cursorStatus;
    }

    public int getLeftCursorValue() {
        return leftCursorValue;
    }

    public int getMaskMode() {
        return maskMode;
    }

    public int getMax() {
        return (int)maxValue;
    }

    public int getRightCursorValue() {
        return rightCursorValue;
    }

    public int getRightCursorX() {
        return rightCursorX;
    }

    /**
     * Returns -1 when no cursor is selected.
     */
    public int getSelectedCursorValue() {
        if (CursorStatus.LEFT.equals(cursorStatus)) return getLeftCursorValue();
        if (CursorStatus.RIGHT.equals(cursorStatus)) return getRightCursorValue();
        if (CursorStatus.NEEDLE.equals(cursorStatus)) return getNeedleCursorValue();
        return -1;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int newWidth = getWidth();
        // If only the width changed, pixel positions are rescaled from the stored values; the
        // dirty case is handled below instead.
        if (newWidth != viewWidth && !valuesDirty) {
            viewWidth = newWidth;
            leftCursorX = valueToPosition(leftCursorValue);
            rightCursorX = valueToPosition(rightCursorValue);
            needleCursorX = valueToPosition(needleCursorValue);
        }
        viewWidth = newWidth;
        // The right cursor is applied before the left so the left clamps against the fresh right
        // position; the needle is then reset to the left cursor's value. This is the first point
        // where the setters position anything, since viewWidth is now set.
        if (valuesDirty){
            valuesDirty = false;
            int vl = leftCursorValue;
            setRightCursorValue(rightCursorValue);
            setLeftCursorValue(vl);
            setNeedleCursorValue(leftCursorValue);
        }

        Drawable progress = null;
        Drawable background = null;
        // maskMode 0 swaps the two layers. The progress choice fills the whole track and the
        // background choice is painted over the parts outside the cursors, so the selected span
        // shows the progress layer; a disabled view draws its track drawable alone.
        if (isEnabled()) {
            progress = maskMode == 0 ? backgroundDrawable : progressDrawable;
            background = maskMode == 0 ? progressDrawable : backgroundDrawable;
        } else {
            progress = disabledDrawable;
        }

        if (null != progress) {
            progress.setBounds(getTrackStart(), getTrackTop(),
                    getTrackEnd(), getTrackBottom());
            progress.draw(canvas);
        }
        if (null != background) {
            background.setBounds(getTrackStart(), getTrackTop(),
                    leftCursorX, getTrackBottom());
            background.draw(canvas);

            background.setBounds(rightCursorX, getTrackTop(),
                    getTrackEnd(), getTrackBottom());
            background.draw(canvas);
        }

        // The needle is drawn before the range cursors so they cover it where they overlap.
        if (null != needleCursorDrawable)
            drawCursor(canvas, needleCursorDrawable, needleCursorX);

        if (null == rangeCursorDrawable) {
            // No range cursor drawable to draw.
        } else if (leftCursorOnTop) {
            rangeCursorDrawable.setState(isEnabled() ? ENABLED_STATE_SET : EMPTY_STATE_SET);
            drawCursor(canvas, rangeCursorDrawable, rightCursorX);

            rangeCursorDrawable.setState(isEnabled() ? SELECTED_STATE_SET : EMPTY_STATE_SET);
            drawCursor(canvas, rangeCursorDrawable, leftCursorX);
        } else {
            rangeCursorDrawable.setState(isEnabled() ? ENABLED_STATE_SET : EMPTY_STATE_SET);
            drawCursor(canvas, rangeCursorDrawable, leftCursorX);

            rangeCursorDrawable.setState(isEnabled() ? SELECTED_STATE_SET : EMPTY_STATE_SET);
            drawCursor(canvas, rangeCursorDrawable, rightCursorX);
        }

        // Labels are centered on their cursors with the baseline at labelTextSize below the
        // content top, inside the band that getLabelHeight reserves; the top cursor's label uses
        // the selected color.
        if (showLabels) {
            String labelLeft = String.valueOf(leftCursorValue);
            String labelRight = String.valueOf(rightCursorValue);
            if (labelFormat != null) {
                labelLeft = labelFormat.format(leftCursorValue);
                labelRight = labelFormat.format(rightCursorValue);
            }

            float textWidthLeft = labelPaint.measureText(labelLeft);
            float textWidthRight = labelPaint.measureText(labelRight);

            if (leftCursorOnTop) {
                labelPaint.setColor(isEnabled() ? labelColorEnabled : labelColorDisabled);
                canvas.drawText(labelRight,
                        rightCursorX - textWidthRight / 2, getContentTop() + labelTextSize, labelPaint);
                labelPaint.setColor(isEnabled() ? labelColorSelected : labelColorDisabled);
                canvas.drawText(labelLeft,
                        leftCursorX - textWidthLeft / 2, getContentTop() + labelTextSize, labelPaint);
            } else {
                labelPaint.setColor(isEnabled() ? labelColorEnabled : labelColorDisabled);
                canvas.drawText(labelLeft,
                        leftCursorX - textWidthLeft / 2, getContentTop() + labelTextSize, labelPaint);
                labelPaint.setColor(isEnabled() ? labelColorSelected : labelColorDisabled);
                canvas.drawText(labelRight,
                        rightCursorX - textWidthRight / 2, getContentTop() + labelTextSize, labelPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes every event so the gesture is not passed on, but nothing
        // changes.
        if (!isEnabled())
            return true;
        float x = event.getX();
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // On press only the pixel position moves, offset half a cursor width from the
                // touch; the value and clamping are updated on the first move.
                int touched = getTouchedCursor((int) x);
                pressedCursor = touched;
                if (1 == pressedCursor) {
                    cursorStatus = CursorStatus.LEFT;
                    leftCursorOnTop = true;
                    leftCursorX = (int) x + getRangeCursorWidth() / 2;
                } else if (2 == pressedCursor) {
                    cursorStatus = CursorStatus.RIGHT;
                    leftCursorOnTop = false;
                    rightCursorX = (int) x - getRangeCursorWidth() / 2;
                } else if (3 == pressedCursor) {
                    cursorStatus = CursorStatus.NEEDLE;
                    needleCursorX = (int) x;
                } else {
                    cursorStatus = CursorStatus.NONE;
                }

                // Picking up any cursor reports onCursorSelected with its status.
                if (pressedCursor != 0)
                    notifyCursorReleased(cursorStatus);
                break;
            // Each move clamps the pixel position first and then derives the value from the
            // clamped position, so the reported value always matches where the cursor is drawn.
            case MotionEvent.ACTION_MOVE:
                if (pressedCursor == 1) {
                    leftCursorX = (int)x + getRangeCursorWidth() / 2;
                    clampLeftCursor(); // check when leftCursor out of bounds
                    leftCursorValue = positionToValue(leftCursorX);
                    clampLeftCursorValue();
                    notifyCursorValueChanged(CursorStatus.LEFT, leftCursorValue, true);
                } else if (pressedCursor == 2) {
                    rightCursorX = (int)x - getRangeCursorWidth() / 2;
                    clampRightCursor(); // check when rightCursor out of bounds
                    rightCursorValue = positionToValue(rightCursorX);
                    clampRightCursorValue();
                    notifyCursorValueChanged(CursorStatus.RIGHT, rightCursorValue, true);
                } else if (3 == pressedCursor) {
                    needleCursorX = (int) x;
                    clampNeedleCursor();
                    needleCursorValue = positionToValue(needleCursorX);
                    notifyCursorValueChanged(CursorStatus.NEEDLE, needleCursorValue, true);
                } else {
                    // Nothing is held at this point, so a finger sliding onto a cursor picks it up
                    // mid-gesture with the same effects as a press on it.
                    int touched2 = getTouchedCursor((int) x);
                    if (touched2 != pressedCursor) {
                        pressedCursor = touched2;
                        if (1 == pressedCursor) {
                            cursorStatus = CursorStatus.LEFT;
                            leftCursorOnTop = true;
                        } else if (2 == pressedCursor) {
                            cursorStatus = CursorStatus.RIGHT;
                            leftCursorOnTop = false;
                        } else if (3 == pressedCursor) {
                            cursorStatus = CursorStatus.NEEDLE;
                        } else {
                            cursorStatus = CursorStatus.NONE;
                        }
                        if (pressedCursor != 0)
                            notifyCursorReleased(cursorStatus);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onCursorReleased is sent only if a cursor was held; pressedCursor is then reset
                // for the next gesture.
                if (pressedCursor != 0) {
                    CursorStatus status = cursorStatus;
                    for (OnCursorChangeListener listener : listeners) {
                        listener.onCursorReleased(this, status);
                    }
                }
                pressedCursor = 0;
                break;
        }

        // Every handled event triggers a redraw, and returning true keeps the move and up events
        // of the gesture coming.
        invalidate();
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the tallest of track and cursor drawables plus padding and label band, keeping
        // the parent's measure mode; width is measured normally.
        int mode = MeasureSpec.getMode(heightMeasureSpec);

        // use tallest thumb
        int height = Math.max(trackHeight, Math.max(getRangeCursorHeight(), getNeedleCursorHeight()));
        height += getPaddingTop();
        height += getPaddingBottom();
        height += getLabelHeight();

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, mode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Adds an offset to the selected cursor's value through its setter, so the same clamping
     * applies; postInvalidate may be called from a non-UI thread.
     */
    public void setCurrentSelectedCursorValue(int valueOffset) {
        if (CursorStatus.LEFT.equals(cursorStatus)) {
            setLeftCursorValue(getLeftCursorValue() + valueOffset);
        } else if (CursorStatus.RIGHT.equals(cursorStatus)) {
            setRightCursorValue(getRightCursorValue() + valueOffset);
        } else if (CursorStatus.NEEDLE.equals(cursorStatus)) {
            setNeedleCursorValue(getNeedleCursorValue() + valueOffset);
        } else
            return;
        postInvalidate();
    }

    /**
     * LEFT and RIGHT also bring that cursor to the top; NEEDLE and NONE leave the drawing order
     * unchanged.
     */
    public void setCursorStatus(CursorStatus status) {
        cursorStatus = status;
        if (CursorStatus.LEFT.equals(cursorStatus)) {
            leftCursorOnTop = true;
        } else if (CursorStatus.RIGHT.equals(cursorStatus)) {
            leftCursorOnTop = false;
        }
        postInvalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Range cursor drawable states are set on each draw, but the needle's only here and in the
        // constructor.
        super.setEnabled(enabled);
        if (needleCursorDrawable != null)
            needleCursorDrawable.setState(enabled ? ENABLED_STATE_SET : EMPTY_STATE_SET);
    }

    /**
     * New label widths change the track insets; onDraw recomputes cursor positions only when the
     * width changes or values are dirty.
     */
    public void setLabelFormat(Format fmt) {
        labelFormat = fmt;
        updateLabelWidths();
    }

    /**
     * Stores the value, then positions the cursor, recomputing the value only if clamping moved
     * it; with max 60000 and the right cursor at 980, value 70000 maps to X 1140, clamps to 980
     * and becomes 60000. There is no redraw here; callers invalidate.
     */
    public void setLeftCursorValue(int x) {
        leftCursorValue = x;
        if (viewWidth <= 0)
            return;
        leftCursorX = valueToPosition(leftCursorValue);
        if (clampLeftCursor())
            leftCursorValue = positionToValue(leftCursorX);
        clampLeftCursorValue();
        notifyCursorValueChanged(CursorStatus.LEFT, leftCursorValue, false);
    }

    public void setMaskMode(int mode) {
        maskMode = mode;
        invalidate();
    }

    /**
     * Max is held at 1 or more, which keeps the divisions by maxValue in the clamps defined. A
     * changed max resets the right value to the new max and marks values dirty so the next onDraw
     * reapplies all cursors.
     */
    public void setMax(int max) {
        if (max < 1)
            max = 1;
        if (max != maxValue) {
            valuesDirty = true;
            maxValue = max;
            rightCursorValue = max;
        }
        updateLabelWidths();
    }

    public void setNeedleCursorValue(int x) {
        applyNeedleCursorValue(x, true);
    }

    /**
     * Mirror of setLeftCursorValue for the right cursor, clamped against the left cursor and the
     * track end.
     */
    public void setRightCursorValue(int x) {
        rightCursorValue = x;
        if (viewWidth <= 0)
            return;
        rightCursorX = valueToPosition(rightCursorValue);
        if (clampRightCursor())
            rightCursorValue = positionToValue(rightCursorX);
        clampRightCursorValue();
        notifyCursorValueChanged(CursorStatus.RIGHT, rightCursorValue, false);
    }

    /**
     * Sets the selected cursor's value outright through its setter and requests a redraw; with no
     * selection it returns without redrawing.
     */
    public void setSelectedCursorValue(int x) {
        if (CursorStatus.LEFT.equals(cursorStatus)) {
            setLeftCursorValue(x);
        } else if (CursorStatus.RIGHT.equals(cursorStatus)) {
            setRightCursorValue(x);
        } else if (CursorStatus.NEEDLE.equals(cursorStatus)) {
            setNeedleCursorValue(x);
        } else
            return;
        postInvalidate();
    }

    /**
     * onCursorSelected fires when a cursor is picked up by touch, onCursorReleased when that
     * gesture ends, and onCursorValueChanged after each value change with fromUser true only for
     * drags.
     */
    public static interface OnCursorChangeListener
    {
        void onCursorSelected(RangeSeekBar paramRangeSeekBar, CursorStatus cursorStatus);

        void onCursorReleased(RangeSeekBar paramRangeSeekBar, CursorStatus cursorStatus);

        void onCursorValueChanged(RangeSeekBar paramRangeSeekBar, CursorStatus cursorStatus, int x, boolean fromUser);
    }


    static {
        // touchTolerance is 4dp converted with the system display metrics plus 6 pixels; at
        // density 2.0 that is 8 + 6 = 14 pixels.
        float tolerancePxs = 4;
        // 4dp plus 6px
        touchTolerance = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                tolerancePxs, Resources.getSystem().getDisplayMetrics()) + 6;
    }
}

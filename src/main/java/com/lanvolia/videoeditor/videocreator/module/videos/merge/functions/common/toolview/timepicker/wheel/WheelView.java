package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.editor.preview.timepicker.adapter.WheelAdapter;
import app.editor.preview.timepicker.listener.WheelChangedListener;
import app.editor.preview.timepicker.listener.WheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical number wheel of three rows: the selected item in the middle between two lines, its
 * neighbours above and below. Dragging moves the selection one item per row height; when the
 * finger lifts on another item the changing listeners are told. A cyclic wheel wraps around.
 */
public class WheelView extends View {
    public WheelAdapter adapter;
    public int currentItem;
    public boolean cyclic;
    public boolean scrollEnable = true;
    public int normalTextSize = 40;
    public int selectTextSize = 52;
    public int normalTextColor = 0xFF888888;
    public int selectTextColor = 0xFFFF7E14;
    public int itemBackgroundColor;
    public int lineColor = 0x16000000;
    public final List<WheelChangedListener> changingListeners = new ArrayList<>();
    public final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Item the current drag started on, and the drag in pixels. */
    public boolean scrolling;
    public int dragStartItem;
    public float downY;
    public float dragOffset;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    /**
     * Sets the selection without telling the changing listeners.
     */
    public void setCurrentItem(int index) {
        currentItem = normalize(index);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setScrollEnable(boolean enable) {
        this.scrollEnable = enable;
    }

    public void setTextNormalTextSize(int size) {
        this.normalTextSize = size;
        invalidate();
    }

    public void setTextSelectTextSize(int size) {
        this.selectTextSize = size;
        invalidate();
    }

    public void setTextNormalColor(int color) {
        this.normalTextColor = color;
        invalidate();
    }

    public void setTextSelectColor(int color) {
        this.selectTextColor = color;
        invalidate();
    }

    public void setItemBackgroundColor(int color) {
        this.itemBackgroundColor = color;
        invalidate();
    }

    public void setLineColor(int color) {
        this.lineColor = color;
        invalidate();
    }

    public void addChangingListener(WheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(WheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(WheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    /**
     * Ends a drag in progress where it is, as if the finger had lifted.
     */
    public void stopScrolling() {
        if (scrolling) {
            finishScrolling();
        }
    }

    public final int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Wraps an index for a cyclic wheel and clamps it otherwise.
     */
    public final int normalize(int index) {
        int count = itemCount();
        if (count <= 0) {
            return 0;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    public final int rowHeight() {
        if (adapter != null && adapter.itemHeight > 0) {
            return adapter.itemHeight;
        }
        return Math.max(1, getHeight() / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !scrollEnable || itemCount() <= 1) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scrolling = true;
                dragStartItem = currentItem;
                downY = event.getY();
                dragOffset = 0;
                for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrolling) {
                    // Dragging up by one row shows the next item.
                    dragOffset = downY - event.getY();
                    currentItem = normalize(dragStartItem + Math.round(dragOffset / rowHeight()));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    finishScrolling();
                }
                return true;
            default:
                return true;
        }
    }

    public final void finishScrolling() {
        scrolling = false;
        dragOffset = 0;
        int oldItem = dragStartItem;
        int newItem = currentItem;
        invalidate();
        if (oldItem != newItem) {
            for (WheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, oldItem, newItem);
            }
        }
        for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int row = rowHeight();
        int centerTop = (getHeight() - row) / 2;
        if (itemBackgroundColor != 0) {
            canvas.drawColor(itemBackgroundColor);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int offset = -1; offset <= 1; offset++) {
            int index = currentItem + offset;
            if (!cyclic && (index < 0 || index >= itemCount())) {
                continue;
            }
            CharSequence text = adapter == null ? null : adapter.getItemText(normalize(index));
            if (text == null) {
                continue;
            }
            boolean selected = offset == 0;
            paint.setTextSize(selected ? selectTextSize : normalTextSize);
            paint.setColor(selected ? selectTextColor : normalTextColor);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = centerTop + offset * row + (row - metrics.bottom - metrics.top) / 2f;
            canvas.drawText(text.toString(), width / 2f, baseline, paint);
        }
        paint.setColor(lineColor);
        paint.setStrokeWidth(2f);
        canvas.drawLine(0, centerTop, width, centerTop, paint);
        canvas.drawLine(0, centerTop + row, width, centerTop + row, paint);
    }
}

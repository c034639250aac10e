/*
 * A custom frame layout that lets the user pick a time, in milliseconds, between a start and an
 * end, using four wheels: hours, minutes, seconds and tenths of a second. The constructor reads
 * style attributes, inflates the layout and gives each wheel the same size, colours, scroll
 * listener and its own change listener. setTimeRange stores the bounds, clamps the current time
 * into them and calls updateWheels. updateWheels works from the largest unit down, giving each
 * wheel a range that depends on the units above it and pulling curTime back inside the bounds
 * where needed. The listeners reach the shared startTime, endTime and curTime fields through the
 * static helpers.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Logger;
import app.editor.preview.timepicker.adapter.ToolPanel;
import app.editor.preview.timepicker.adapter.WheelAdapter;
import app.editor.preview.timepicker.listener.WheelChangedListener;
import app.editor.preview.timepicker.listener.WheelScrollListener;
import app.editor.preview.timepicker.HourChangedListener;
import app.editor.preview.timepicker.MinuteChangedListener;
import app.editor.preview.timepicker.ClipAdapter;
import app.editor.preview.timepicker.FunctionAdapter;
import app.editor.preview.timepicker.WheelScrollHandler;
import com.lanvolia.videoeditor.videocreator.StyleableIds;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.wheel.WheelView;

import java.util.concurrent.TimeUnit;

public class TimePickerView extends FrameLayout {
    /**
     * All three values are in milliseconds, since updateWheels converts them with
     * TimeUnit.MILLISECONDS; after setTimeRange, startTime <= curTime <= endTime holds.
     */
    public long startTime, endTime, curTime;
    public WheelView hourWheel, minuteWheel, secondWheel, msWheel;
    public OnTimeChangedListener timeChangedListener;

    public int itemWidth, itemHeight;
    public int itemBackgroundColor, normalTextColor, selectTextColor,
            lineColor, intervalTextColor;
    public int normalTextSize, selectTextSize;

    /**
     * Each wheel gets its own change listener, and each listener is built with a reference to this
     * view so it can reach the static helpers below.
     */
    public WheelChangedListener hourListener = new HourChangedListener(this);
    public WheelChangedListener minuteListener = new MinuteChangedListener(this);
    public WheelChangedListener secondListener = new ClipAdapter(this);
    public WheelChangedListener msListener = new FunctionAdapter(this);
    public WheelScrollListener wheelScrollListener = new WheelScrollHandler(this);

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Attributes are read by index in the styleable array; every value below falls back to a
        // resource or a literal when the attribute is not set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.TimePickerView, defStyleAttr, defStyleRes);
        int defaultWidth = context.getResources().getDimensionPixelSize(R.dimen.vids_time_pick_width);
        int defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.vids_time_pick_height);
        itemWidth = typedArray.getDimensionPixelSize(2, defaultWidth);
        itemHeight = typedArray.getDimensionPixelSize(1, defaultHeight);
        itemBackgroundColor = typedArray.getColor(4, getResources().getColor(R.color.vids_colorPrimary));

        normalTextSize = typedArray.getDimensionPixelSize(6, dpToPx(20));
        selectTextSize = typedArray.getDimensionPixelSize(8, dpToPx(26));
        normalTextColor = typedArray.getColor(5, 0xFF888888);
        selectTextColor = typedArray.getColor(7, 0xFFFF7E14);
        intervalTextColor = typedArray.getColor(0, 0xFF888888);

        lineColor = typedArray.getColor(3, 0x16000000);

        // Recycled only after the last read; any later read from typedArray would be invalid.
        typedArray.recycle();

        // The wheels only exist after inflation, so every findViewById below depends on this call
        // coming first.
        View.inflate(getContext(), R.layout.vids_time_picker_layout, this);
        hourWheel = (WheelView) findViewById(R.id.time_hour);
        hourWheel.addChangingListener(hourListener);
        hourWheel.addScrollingListener(wheelScrollListener);
        // Each wheel is itemWidth wide and three item heights tall; all four wheels get the same
        // size and style values.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight * 3);
        hourWheel.setLayoutParams(layoutParams);
        hourWheel.setTextNormalTextSize(normalTextSize);
        hourWheel.setTextSelectTextSize(selectTextSize);
        hourWheel.setTextNormalColor(normalTextColor);
        hourWheel.setTextSelectColor(selectTextColor);
        hourWheel.setItemBackgroundColor(itemBackgroundColor);
        hourWheel.setLineColor(lineColor);

        minuteWheel = (WheelView) findViewById(R.id.time_minute);
        minuteWheel.addChangingListener(minuteListener);
        minuteWheel.addScrollingListener(wheelScrollListener);
        layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight * 3);
        minuteWheel.setLayoutParams(layoutParams);
        minuteWheel.setTextNormalTextSize(normalTextSize);
        minuteWheel.setTextSelectTextSize(selectTextSize);
        minuteWheel.setTextNormalColor(normalTextColor);
        minuteWheel.setTextSelectColor(selectTextColor);
        minuteWheel.setItemBackgroundColor(itemBackgroundColor);
        minuteWheel.setLineColor(lineColor);

        secondWheel = (WheelView) findViewById(R.id.time_second);
        secondWheel.addChangingListener(secondListener);
        secondWheel.addScrollingListener(wheelScrollListener);
        layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight * 3);
        secondWheel.setLayoutParams(layoutParams);
        secondWheel.setTextNormalTextSize(normalTextSize);
        secondWheel.setTextSelectTextSize(selectTextSize);
        secondWheel.setTextNormalColor(normalTextColor);
        secondWheel.setTextSelectColor(selectTextColor);
        secondWheel.setItemBackgroundColor(itemBackgroundColor);
        secondWheel.setLineColor(lineColor);

        msWheel = (WheelView) findViewById(R.id.time_100ms);
        msWheel.addChangingListener(msListener);
        msWheel.addScrollingListener(wheelScrollListener);
        layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight * 3);
        msWheel.setLayoutParams(layoutParams);
        msWheel.setTextNormalTextSize(normalTextSize);
        msWheel.setTextSelectTextSize(selectTextSize);
        msWheel.setTextNormalColor(normalTextColor);
        msWheel.setTextSelectColor(selectTextColor);
        msWheel.setItemBackgroundColor(itemBackgroundColor);
        msWheel.setLineColor(lineColor);

        //Load интервал цвет
        TextView timeHourInterval = (TextView) findViewById(R.id.time_hour_interval);
        timeHourInterval.setTextColor(intervalTextColor);

        TextView timeMinuteInterval = (TextView) findViewById(R.id.time_minute_interval);
        timeMinuteInterval.setTextColor(intervalTextColor);

        TextView timeSecondInterval = (TextView) findViewById(R.id.time_second_interval);
        timeSecondInterval.setTextColor(intervalTextColor);
    }

    // Accessors used by the wheel listeners
    public static long getCurTime(TimePickerView view) {
        // Returns the raw field; the value is not rounded to 100 ms as it is in getTime.
        return view.curTime;
    }

    /**
     * Returns the value it stores, so a caller can set curTime and use the result in one
     * expression.
     */
    public static long setCurTime(TimePickerView view, long time) {
        view.curTime = time;
        return time;
    }

    public static OnTimeChangedListener getTimeChangedListener(TimePickerView view) {
        return view.timeChangedListener;
    }

    public static void refreshTime(TimePickerView view) {
        // Rebuilds all four wheels from the current fields; updateWheels may also move curTime, so
        // a listener should read curTime again after this call.
        view.updateWheels();
    }

    public static void onScrolling(TimePickerView view) {
    }

    /**
     * Converts density-independent pixels to pixels with the display metrics and rounds to the
     * nearest pixel; the constructor uses it for the default text sizes.
     */
    public final int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics()));
    }

    public interface OnTimeScrollingListener {
    }

    public interface OnTimeChangedListener {
        void onTimeChanged();
    }

    /**
     * Stops any running scroll and removes the shared scroll listener from each wheel that was
     * found; the null checks let it run on a partly built view.
     */
    public void unbindWheels() {
        if (hourWheel != null) {
            hourWheel.stopScrolling();
            hourWheel.removeScrollingListener(wheelScrollListener);
        }
        if (minuteWheel != null) {
            minuteWheel.stopScrolling();
            minuteWheel.removeScrollingListener(wheelScrollListener);
        }
        if (secondWheel != null) {
            secondWheel.stopScrolling();
            secondWheel.removeScrollingListener(wheelScrollListener);
        }
        if (msWheel != null) {
            msWheel.stopScrolling();
            msWheel.removeScrollingListener(wheelScrollListener);
        }
    }

    public final void setupMsWheel(int minValue, int maxValue, int currentValue) {
        // Tenths of a second use a one-digit format, while the other wheels use two-digit zero
        // padding through setupWheelPadded.
        setupWheel(msWheel, minValue, maxValue, currentValue, "%1d");
    }

    /**
     * Builds a fresh adapter each time, so the item count follows the new range; the wheel's item
     * index is relative to minValue. For example, min 4, max 9, current 4 gives six items with
     * item 0 selected.
     */
    public final void setupWheel(WheelView wheel, int minValue, int maxValue, int currentValue, String format) {
        WheelAdapter adapter = new ToolPanel(getContext(), minValue, maxValue, format, null);
        adapter.itemWidth = itemWidth;
        adapter.itemHeight = itemHeight;
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(currentValue - minValue);

        // A span of 3 or more (at least four values) makes the wheel wrap around; smaller ranges
        // stay linear.
        if (maxValue - minValue >= 3) {
            wheel.setCyclic(true);
        } else {
            wheel.setCyclic(false);
        }

        // With a single value the wheel cannot be scrolled.
        if (maxValue == minValue) {
            wheel.setScrollEnable(false);
        } else {
            wheel.setScrollEnable(true);
        }
    }

    public final void setupWheelPadded(WheelView wheel, int minValue, int maxValue, int currentValue) {
        setupWheel(wheel, minValue, maxValue, currentValue, "%02d");
    }

    public void setTimeRange(long start, long end, long cur) {
        Logger.debug("TimePickerView", new StringBuilder().append("startTime:").append(start)
                .append(" endTime:").append(end).append(" curTime:").append(cur).toString());
        // An empty or reversed range resets all three values to 0, so the wheels show a single
        // zero time.
        if (start >= end) {
            start = end = cur = 0;
        }

        // Clamps cur into [start, end]; for example, start 1000, end 5000 and cur 6000 store
        // curTime as 5000.
        if (cur < start) {
            cur = start;
        } else if (cur > end) {
            cur = end;
        }
        startTime = start;
        endTime = end;
        curTime = cur;

        updateWheels();
    }

    // Limits each wheel to the range allowed by the larger units and moves curTime into it
    public final void updateWheels() {
        // The min, max and current values in each unit are totals, not clock fields: toMinutes
        // counts every minute since zero, and the % 60 and % 10 below turn them into wheel
        // positions. Each smaller wheel is limited only when the larger unit sits at a bound.
        int minHour = (int) TimeUnit.MILLISECONDS.toHours(startTime);
        int maxHour = (int) TimeUnit.MILLISECONDS.toHours(endTime);
        int curHour = (int) TimeUnit.MILLISECONDS.toHours(curTime);
        setupWheelPadded(hourWheel, minHour, maxHour, curHour);

        int minMinute = (int) TimeUnit.MILLISECONDS.toMinutes(startTime);
        int maxMinute = (int) TimeUnit.MILLISECONDS.toMinutes(endTime);
        int curMinute = (int) TimeUnit.MILLISECONDS.toMinutes(curTime);
        // Trace: start 3,725,400 (1h 2m 5.4s), end 7,384,900 and curTime 3,600,000. Hour 1 equals
        // minHour, and minute 60 is below 62, so curTime becomes 3,720,000 and the minute wheel
        // runs 2..59.
        if (curHour == minHour) {
            if (curMinute < minMinute) {
                curTime += TimeUnit.MINUTES.toMillis(minMinute - curMinute);
                curMinute = minMinute;
            }
            // When the start and end share an hour, the minute wheel has to stop at the end minute
            // as well as start at the start minute.
            if (minHour == maxHour) {
                setupWheelPadded(minuteWheel, minMinute % 60, maxMinute % 60, curMinute % 60);
            } else {
                setupWheelPadded(minuteWheel, minMinute % 60, 59, curMinute % 60);
            }
        } else if (curHour == maxHour) {
            if (curMinute > maxMinute) {
                curTime -= TimeUnit.MINUTES.toMillis(curMinute - maxMinute);
                curMinute = maxMinute;
            }
            setupWheelPadded(minuteWheel, 0, maxMinute % 60, curMinute % 60);
        } else {
            setupWheelPadded(minuteWheel, 0, 59, curMinute % 60);
        }

        int minSecond = (int) (TimeUnit.MILLISECONDS.toSeconds(startTime));
        int maxSecond = (int) (TimeUnit.MILLISECONDS.toSeconds(endTime));
        int curSecond = (int) (TimeUnit.MILLISECONDS.toSeconds(curTime));
        // Continuing the trace, minute 62 equals minMinute and second 3720 is below 3725, so 5000
        // ms are added (3,725,000) and the second wheel runs 5..59, because minute 62 is not
        // maxMinute 123.
        if (curMinute == minMinute) {
            if (curSecond < minSecond) {
                curTime += TimeUnit.SECONDS.toMillis(minSecond - curSecond);
                curSecond = minSecond;
            }
            if (curMinute == maxMinute) {
                setupWheelPadded(secondWheel, minSecond % 60, maxSecond % 60, curSecond % 60);
            } else {
                setupWheelPadded(secondWheel, minSecond % 60, 59, curSecond % 60);
            }
        } else if (curMinute == maxMinute) {
            if (curSecond > maxSecond) {
                curTime -= TimeUnit.SECONDS.toMillis(curSecond - maxSecond);
                curSecond = maxSecond;
            }
            setupWheelPadded(secondWheel, 0, maxSecond % 60, curSecond % 60);
        } else {
            setupWheelPadded(secondWheel, 0, 59, curSecond % 60);
        }

        // This is the tenths-of-a-second digit: 3,725,400 / 100 = 37254, and % 10 gives 4.
        int minMs = (int) (startTime / 100) % 10;
        int maxMs = (int) (endTime / 100) % 10;
        int curMs = (int) (curTime / 100) % 10;
        // Ending the trace, curMs 0 is below minMs 4, so 400 ms are added (3,725,400) and the
        // wheel runs 4..9 with 4 selected.
        if (curSecond == minSecond) {
            if (curMs < minMs) {
                curTime += (100 * (minMs - curMs));
                curMs = minMs;
            }
            if (minSecond == maxSecond) {
                setupMsWheel(minMs % 10, maxMs % 10, curMs % 10);
            } else {
                setupMsWheel(minMs % 10, 9, curMs % 10);
            }
        } else if (curSecond == maxSecond) {
            // Moves down by whole 100 ms steps, so the tenths digit matches the end bound.
            if (curMs > maxMs) {
                curTime -= (100 * (curMs - maxMs));
                curMs = maxMs;
            }
            setupMsWheel(0, maxMs % 10, curMs % 10);
        } else {
            setupMsWheel(0, 9, curMs % 10);
        }
    }

    public long getTime() {
        // Cuts off everything below 100 ms through integer division, for example 3,725,449 becomes
        // 3,725,400, so the result matches what the tenths wheel shows.
        return curTime / 100 * 100;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        // Stores a single listener and replaces any previous one; the change listeners reach it
        // through getTimeChangedListener.
        timeChangedListener = listener;
    }

    public void setOnTimeScrollingListener(OnTimeScrollingListener listener) {
    }
}

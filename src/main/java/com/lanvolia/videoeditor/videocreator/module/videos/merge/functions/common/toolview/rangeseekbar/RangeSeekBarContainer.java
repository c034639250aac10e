/*
 * Wraps a RangeSeekBar and three text views in a relative layout. After inflation it finds the
 * seek bar among its direct children and the left, center and right text views by id, underlines
 * the outer two and gives them click listeners, and registers a CursorChangeListener on the seek
 * bar. The static accessors expose the container's fields and its time picker to those helper
 * classes, and two static formatters turn millisecond times into display strings.
 */
package com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.editor.preview.dialog.TimePickerDialog;
import app.track.listener.CursorChangeListener;
import app.track.listener.CursorSetTask;
import app.track.listener.LeftCursorClickListener;
import app.track.listener.RightCursorClickListener;

import com.lanvolia.videoeditor.videocreator.R;

public class RangeSeekBarContainer extends RelativeLayout {

    /**
     * Set in onFinishInflate and null before it.
     */
    public RangeSeekBar seekBar;
    public long leftTime;
    public long rightTime;
    public TextView leftText;
    public TextView centerText;
    public TextView rightText;
    public ContainerListener containerListener;
    /**
     * Created with this container at field initialisation but attached to the seek bar only at the
     * end of onFinishInflate.
     */
    public RangeSeekBar.RangeChangeListener rangeListener = new CursorChangeListener(this);

    /**
     * @return textString that represent the given duration of unit millisecond
     */
    public static String formatDuration(long formatTime) {
        // Hours appear only when nonzero and minutes only when hours or minutes are nonzero; the
        // fraction is tenths of a second, truncated. Example: 3723456 ms gives 1h2m3.4s, 61500
        // gives 1m1.5s and 5000 gives 5.0s.
        int hours = (int) (formatTime / (3600 * 1000));
        int minutes = (int) (formatTime / (60 * 1000)) % 60;
        int seconds = (int) (formatTime / 1000) % 60;
        int mSeconds = (int) ((formatTime / 100) % 10);

        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append('h');
        }
        if ((hours > 0) || (minutes > 0)) {
            builder.append(minutes).append('m');
        }
        builder.append(seconds).append('.').append(mSeconds).append('s');

        return builder.toString();
    }

    /**
     * format a time, showing hours only when standTime is longer than one hour
     */
    public static String formatTime(long showTime, long standTime) {
        // standTime must be strictly longer than one hour for hours to appear, and minutes are
        // then padded to two digits. Example: 65300 ms shows 1:05.3, or 0:01:05.3 when standTime
        // exceeds an hour.
        boolean hasHour = standTime > 60 * 60 * 1000;
        int hours = (int) (showTime / (3600 * 1000));
        int minutes = (int) (showTime / (60 * 1000)) % 60;
        int seconds = (int) (showTime / 1000) % 60;
        int mSeconds = (int) (showTime / 100) % 10;

        StringBuilder builder = new StringBuilder();
        if (hasHour) {
            builder.append(hours).append(':');
            if (minutes < 10) {
                builder.append(0);
            }
        }
        builder.append(minutes).append(':');
        if (seconds < 10) {
            builder.append(0);
        }
        builder.append(seconds).append('.').append(mSeconds);

        return builder.toString();
    }

    public final void showTimePickerDialog(boolean showDecimal, int minValue, int curValue, int maxValue) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext());
        // The range is set only when the dialog has a picker view; the CursorSetTask receives this
        // container, showDecimal and the starting value.
        if (timePickerDialog.timePickerView != null) {
            timePickerDialog.timePickerView.setTimeRange((long) minValue, (long) curValue, (long) maxValue);
        }
        timePickerDialog.cursorSetTask = new CursorSetTask(this, showDecimal, curValue);
        timePickerDialog.show();
    }

    public RangeSeekBarContainer(Context context) {
        this(context, null);
    }

    public RangeSeekBarContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are searched, and the first RangeSeekBar found is used.
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            if (childAt instanceof RangeSeekBar) {
                seekBar = (RangeSeekBar) childAt;
                break;
            }
        }
        if (seekBar == null) {
            throw new IllegalStateException("You should container a RangeSeekBar");
        }

        // Text views are looked up by id among all descendants of this layout.
        leftText = (TextView) findViewById(R.id.rangebar_container_lefttext);
        // setFlags replaces every paint flag with the underline flag, so anti-aliasing is enabled
        // again right after.
        leftText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        leftText.getPaint().setAntiAlias(true);
        leftText.setOnClickListener(new LeftCursorClickListener(this));
        centerText = (TextView) findViewById(R.id.rangebar_container_centertext);
        centerText.setTextColor(getResources().getColorStateList(R.color.colorAccent));
        rightText = (TextView) findViewById(R.id.rangebar_container_righttext);
        rightText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rightText.getPaint().setAntiAlias(true);
        rightText.setOnClickListener(new RightCursorClickListener(this));

        if (leftText == null || centerText == null || rightText == null) {
            throw new IllegalStateException("You should container textview to display infos");
        }

        // Registered last, after the text views have been found.
        seekBar.addRangeListener(rangeListener);
    }

    /**
     * set the value change listener for the form that will receive range values
     */
    public void setRangeSeekBarContainerListener(ContainerListener containerListener) {
        this.containerListener = containerListener;
    }

    /**
     * Declares no methods; it is only stored and returned by getContainerListener.
     */
    public interface ContainerListener {

    }

    /**
     * The static setters return the value they store, so a caller can assign and use it in one
     * expression.
     */
    public static long setLeftTime(RangeSeekBarContainer container, long leftTime) {
        return container.leftTime = leftTime;
    }

    public static long setRightTime(RangeSeekBarContainer container, long rightTime) {
        return container.rightTime = rightTime;
    }

    public static long getLeftTime(RangeSeekBarContainer container) {
        return container.leftTime;
    }

    public static long getRightTime(RangeSeekBarContainer container) {
        return container.rightTime;
    }

    public static RangeSeekBar getSeekBar(RangeSeekBarContainer container) {
        return container.seekBar;
    }

    public static TextView getCenterText(RangeSeekBarContainer container) {
        return container.centerText;
    }

    public static TextView getLeftText(RangeSeekBarContainer container) {
        return container.leftText;
    }

    public static TextView getRightText(RangeSeekBarContainer container) {
        return container.rightText;
    }

    public static ContainerListener getContainerListener(RangeSeekBarContainer container) {
        return container.containerListener;
    }

    public static void showTimePicker(RangeSeekBarContainer container, boolean showDecimal, int minValue, int curValue, int maxValue) {
        container.showTimePickerDialog(showDecimal, minValue, curValue, maxValue);
    }
}

/*
 * Reacts to range seek bar cursor moves by storing the new time in the container and refreshing
 * two labels: the moved cursor's time and the span between the cursors. Every shown value is
 * truncated to a multiple of 100. The total is the seek bar maximum, or the new value when the
 * container has no seek bar.
 */
package app.track.listener;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBar;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

/**
 * Desc: 游标改变监听器
 */
public class CursorChangeListener implements RangeSeekBar.RangeChangeListener {
    public final RangeSeekBarContainer container;

    public CursorChangeListener(RangeSeekBarContainer container) {
        this.container = container;
    }

    @Override
    public void onRightCursorChanged(RangeSeekBar rangeSeekBar, long percent, boolean fromUser) {
        RangeSeekBarContainer.setRightTime(container, percent);
        long total = RangeSeekBarContainer.getSeekBar(container) != null ? RangeSeekBarContainer.getSeekBar(container).getMax() : percent;
        // Truncates toward zero, e.g. 12345 becomes 12300 and a maximum of 60099 becomes 60000.
        long fixRight = RangeSeekBarContainer.getRightTime(container) / 100 * 100;
        RangeSeekBarContainer.getRightText(container)
                .setText(RangeSeekBarContainer.formatTime(fixRight, total / 100 * 100));
        // Each time is truncated before subtracting: right 12345 and left 2399 give (123 − 23) ×
        // 100 = 10000, not the 9900 of the raw 9946.
        long duration = RangeSeekBarContainer.getRightTime(container) / 100 - RangeSeekBarContainer.getLeftTime(container) / 100;
        RangeSeekBarContainer.getCenterText(container).setText(RangeSeekBarContainer.formatDuration(duration * 100));
    }

    @Override
    public void onLeftCursorChanged(RangeSeekBar rangeSeekBar, long percent, boolean fromUser) {
        // Mirrors the right handler, reading the right time as last stored.
        RangeSeekBarContainer.setLeftTime(container, percent);
        long total = RangeSeekBarContainer.getSeekBar(container) != null ? RangeSeekBarContainer.getSeekBar(container).getMax() : percent;
        long fixLeft = RangeSeekBarContainer.getLeftTime(container) / 100 * 100;
        RangeSeekBarContainer.getLeftText(container)
                .setText(RangeSeekBarContainer.formatTime(fixLeft, total / 100 * 100));
        long duration = RangeSeekBarContainer.getRightTime(container) / 100 - RangeSeekBarContainer.getLeftTime(container) / 100;
        RangeSeekBarContainer.getCenterText(container).setText(RangeSeekBarContainer.formatDuration(duration * 100));
    }
}

/*
 * On click, marks the right cursor active on the container's seek bar and opens the time picker
 * for the right side. It then tells the container listener, cast to GifViewRangeListener, that the
 * right side changed.
 */
package app.track.listener;

import android.view.View;

import app.gif.convert.GifViewRangeListener;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBar;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

/**
 * Desc: 右边游标的点击事件
 */
public class RightCursorClickListener implements View.OnClickListener {

    public final RangeSeekBarContainer container;

    public RightCursorClickListener(RangeSeekBarContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        RangeSeekBarContainer.getSeekBar(container).setCursorStatus(RangeSeekBar.CursorStatus.RIGHT);
        int left = RangeSeekBarContainer.getSeekBar(container).getLeftCursorValue();
        int right = RangeSeekBarContainer.getSeekBar(container).getRightCursorValue();
        // Passes left + 1000 and the seek bar maximum along with the current right value; left
        // 2000 and maximum 10000 give 3000 and 10000.
        RangeSeekBarContainer.showTimePicker(container, false, left + 1000, RangeSeekBarContainer.getSeekBar(container).getMax(), right);
        // 监听
        if (RangeSeekBarContainer.getContainerListener(container) != null) {
            ((GifViewRangeListener) RangeSeekBarContainer.getContainerListener(container)).onRangeChanged(false);
        }
    }

}

/*
 * On click, marks the left cursor active on the container's seek bar and opens the time picker for
 * the left side. It then tells the container listener, cast to GifViewRangeListener, that the left
 * side changed.
 */
package app.track.listener;

import android.view.View;

import app.gif.convert.GifViewRangeListener;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBar;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

/**
 * Desc: 左边游标的点击事件
 */
public class LeftCursorClickListener implements View.OnClickListener {

    public final RangeSeekBarContainer container;

    public LeftCursorClickListener(RangeSeekBarContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        RangeSeekBarContainer.getSeekBar(container).setCursorStatus(RangeSeekBar.CursorStatus.LEFT);
        int left = RangeSeekBarContainer.getSeekBar(container).getLeftCursorValue();
        int right = RangeSeekBarContainer.getSeekBar(container).getRightCursorValue();
        // Passes 0 and right − 1000 along with the current left value, keeping at least 1000
        // between the cursors; right 9000 gives 0 and 8000.
        RangeSeekBarContainer.showTimePicker(container, true, 0, right - 1000, left);
        // 监听
        if (RangeSeekBarContainer.getContainerListener(container) != null) {
            ((GifViewRangeListener) RangeSeekBarContainer.getContainerListener(container)).onRangeChanged(true);
        }
    }

}

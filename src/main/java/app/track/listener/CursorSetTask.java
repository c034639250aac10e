/*
 * Implements the time picker callback by holding the container, a left/right flag and a value, all
 * final and set once in the constructor.
 */
package app.track.listener;

import app.editor.preview.dialog.TimePickerDialog;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.rangeseekbar.RangeSeekBarContainer;

/**
 * Desc: 游标设置任务
 */
public class CursorSetTask implements TimePickerDialog.Callback {
    public final boolean isLeft;
    public final int value;
    public final RangeSeekBarContainer container;

    public CursorSetTask(RangeSeekBarContainer container, boolean isLeft, int value) {
        this.container = container;
        this.isLeft = isLeft;
        this.value = value;
    }
}

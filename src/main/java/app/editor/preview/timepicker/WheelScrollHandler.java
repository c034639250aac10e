/*
 * Relays the start of a wheel drag to TimePickerView.onScrolling for the picker it was built with;
 * the end of a drag is ignored.
 */
package app.editor.preview.timepicker;

import app.editor.preview.timepicker.listener.WheelScrollListener;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.TimePickerView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.wheel.WheelView;

/**
 * Passes a wheel's scrolling to its TimePickerView.
 */
public class WheelScrollHandler implements WheelScrollListener {
    public final TimePickerView view;

    public WheelScrollHandler(TimePickerView view) {
        this.view = view;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
        TimePickerView.onScrolling(view);
    }

    /**
     * Left empty, so nothing reacts when a drag ends.
     */
    @Override
    public void onScrollingFinished(WheelView wheel) {
    }
}

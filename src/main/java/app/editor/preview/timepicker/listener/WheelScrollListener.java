package app.editor.preview.timepicker.listener;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.wheel.WheelView;

/**
 * Told when the user starts and stops dragging a wheel.
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}

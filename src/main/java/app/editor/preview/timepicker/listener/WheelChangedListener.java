package app.editor.preview.timepicker.listener;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.wheel.WheelView;

/**
 * Told when the user moves a wheel to another item; values are item indices.
 */
public interface WheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

package app.editor.preview.timepicker;

import app.editor.preview.timepicker.listener.WheelChangedListener;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.TimePickerView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.wheel.WheelView;

import java.util.concurrent.TimeUnit;

/**
 * The minute wheel of a TimePickerView: moving it by n items moves the picked time by n minutes, then
 * the wheels are rebuilt for the new time and the picker's listener is told.
 */
public class MinuteChangedListener implements WheelChangedListener {
    public final TimePickerView view;

    public MinuteChangedListener(TimePickerView view) {
        this.view = view;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        TimePickerView.setCurTime(view, TimePickerView.getCurTime(view) + TimeUnit.MINUTES.toMillis(newValue - oldValue));
        TimePickerView.refreshTime(view);
        if (TimePickerView.getTimeChangedListener(view) != null) {
            TimePickerView.getTimeChangedListener(view).onTimeChanged();
        }
    }
}

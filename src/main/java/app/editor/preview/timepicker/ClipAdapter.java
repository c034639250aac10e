package app.editor.preview.timepicker;

import app.editor.preview.timepicker.listener.WheelChangedListener;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.TimePickerView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.wheel.WheelView;

import java.util.concurrent.TimeUnit;

/**
 * The second wheel of a TimePickerView: moving it by n items moves the picked time by n seconds, then
 * the wheels are rebuilt for the new time and the picker's listener is told.
 */
public class ClipAdapter implements WheelChangedListener {
    public final TimePickerView view;

    public ClipAdapter(TimePickerView view) {
        this.view = view;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        TimePickerView.setCurTime(view, TimePickerView.getCurTime(view) + TimeUnit.SECONDS.toMillis(newValue - oldValue));
        TimePickerView.refreshTime(view);
        if (TimePickerView.getTimeChangedListener(view) != null) {
            TimePickerView.getTimeChangedListener(view).onTimeChanged();
        }
    }
}

package app.editor.preview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.toolview.timepicker.TimePickerView;

/**
 * A dialog holding one TimePickerView, opened from a range bar to set a cursor's time exactly.
 * The caller sets the picker's range and its cursorSetTask before show().
 */
public class TimePickerDialog extends Dialog {

    /**
     * The task for the cursor this dialog sets.
     */
    public interface Callback {
    }

    public TimePickerView timePickerView;
    public Callback cursorSetTask;

    public TimePickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        timePickerView = new TimePickerView(context);
        setContentView(timePickerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}

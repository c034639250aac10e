/*
 * Answers color strip events: onColorPicked paints both swatches with the picked color and
 * forwards it to the picker's listener when one is set, while onColorChanged and the boolean
 * arguments are ignored.
 */
package app.editor.timeline;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview.ColorPreviewView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview.ColorView;

public class ColorPickListener implements ColorView.OnColorPickListener {
    public final CaptionColorPicker picker;
    public final ColorPreviewView cursorPreview;
    public final ColorPreviewView pickedPreview;

    public ColorPickListener(CaptionColorPicker colorPicker, ColorPreviewView colorPreviewView, ColorPreviewView colorPreviewView2) {
        this.picker = colorPicker;
        this.cursorPreview = colorPreviewView;
        this.pickedPreview = colorPreviewView2;
    }

    public void onColorChanged(int i, boolean z) {
    }

    public void onColorPicked(int i, boolean z) {
        this.cursorPreview.setPreviewColor(i);
        this.pickedPreview.setPreviewColor(i);
        // Read at call time, so a listener assigned after the picker was built still receives
        // picks.
        CaptionColorPicker.ColorPickerListener listener = this.picker.listener;
        if (listener != null) {
            listener.onColorChanged(i);
        }
    }
}

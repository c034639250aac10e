/*
 * Passes colour-picker callbacks on to the owning subtitle tool view: a style pick stores the font
 * name, and a colour change is either stored as converted text or spent clearing the allow-save
 * flag.
 */
package app.caption.editor;

import app.editor.timeline.CaptionColorPicker;
import app.util.ProgressConverter;
import subtitle.tool.style.FontItem;

public class SubtitleFontListener
        implements CaptionColorPicker.ColorPickerListener {

    public SubtitleFontListener(SubtitleToolView view) {
        owner = view;
    }

    public final SubtitleToolView owner;

    @Override
    public void onColorChanged(int newColor) {
        // While allow-save is set, the next colour change only clears the flag, so that change's
        // colour is not stored.
        if (SubtitleToolView.isAllowSave(owner)) {
            SubtitleToolView.setAllowSave(owner, false);
        } else {
            SubtitleToolView.setColorValue(owner, ProgressConverter.format(newColor));
        }
    }

    @Override
    public void onStyleChanged(FontItem item) {
        SubtitleToolView.setFontName(owner, item.name);
    }

}

/*
 * Implements the picker callbacks for the controller. When a caption is selected, the color goes
 * into its text paint or the font is set on it, the handle view is redrawn, and the same value is
 * passed on to fontListener if one is set. With no selected caption nothing happens, not even
 * forwarding.
 */
package app.editor.timeline;

import subtitle.tool.style.FontItem;

/**
 * Applies the picked color or style to the selected caption and passes it on to the caption wall's listener
 *
 */
public class CaptionPickForwarder implements CaptionColorPicker.ColorPickerListener {
    public final SubtitleToolController captionWall;

    public CaptionPickForwarder(SubtitleToolController wall) {
        captionWall = wall;
    }

    @Override
    public void onColorChanged(int color) {
        if (captionWall.selectedSubtitle != null) {
            captionWall.selectedSubtitle.textPaint.setColor(color);
            captionWall.handleView.view.invalidate();
            if (captionWall.fontListener != null)
                captionWall.fontListener.onColorChanged(color);
        }
    }

    @Override
    public void onStyleChanged(FontItem font) {
        if (captionWall.selectedSubtitle != null) {
            captionWall.selectedSubtitle.setFont(font);
            captionWall.handleView.view.invalidate();
            if (captionWall.fontListener != null)
                captionWall.fontListener.onStyleChanged(font);
        }
    }
}

/*
 * Keeps the color picker it is given; it declares no methods of its own.
 */
package app.editor.timeline;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview.font.FontView;

public class FontPickListener implements FontView.OnFontPickListener {
    public final CaptionColorPicker picker;

    public FontPickListener(CaptionColorPicker colorPicker) {
        this.picker = colorPicker;
    }

}

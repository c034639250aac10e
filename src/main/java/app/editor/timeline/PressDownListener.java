/*
 * Moves the cursor swatch sideways so its centre sits at a given x; the picker argument is not
 * kept.
 */
package app.editor.timeline;

import android.support.constraint.ConstraintLayout;
import android.view.ViewGroup;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview.ColorPreviewView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview.ColorView;

public class PressDownListener implements ColorView.OnPressDownListener {
    public final ColorPreviewView previewView;

    public PressDownListener(CaptionColorPicker colorPicker, ColorPreviewView colorPreviewView) {
        this.previewView = colorPreviewView;
    }

    public void moveCursor(int i) {
        // The cast expects the swatch to sit in a ConstraintLayout.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) this.previewView.getLayoutParams();
        // For x 200 and a 40-pixel-wide swatch the margin is 180, centring it on 200.
        marginLayoutParams.leftMargin = i - (this.previewView.getWidth() / 2);
        this.previewView.setLayoutParams(marginLayoutParams);
    }
}

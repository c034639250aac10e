/*
 * Connects the intro panel to IntroOutroTool by forwarding each panel event to the tool's
 * intro-specific method. A template pick first resolves its name to a Template and is dropped when
 * no match comes back, while image picks and clears pass straight through. The add action opens a
 * single-select media picker and hands the chosen path to the intro panel, sized to the tool's
 * current container.
 */
package app.merge.introoutro;

import android.graphics.Bitmap;

import app.editor.export.MergeEventTracker;
import app.merge.inoutro.template.Template;
import app.picker.MediaPickerBuilder;
import media.model.MediaItem;

public class IntroCallback implements InoutroPanel.PanelCallback {

    public final IntroOutroTool fragment;

    public IntroCallback(IntroOutroTool fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTemplateSelected(String name, boolean fromSelect) {
        Template template = this.fragment.findIntroTemplate(name);
        if (template != null) {
            this.fragment.addIntroTemplate(template, fromSelect);
        }
    }

    @Override
    public void onImageSelected(String source, Bitmap bitmap, boolean fromSelect) {
        this.fragment.addIntroImage(source, bitmap, fromSelect);
    }

    @Override
    public void onAddRequested() {
        MediaPickerBuilder builder = new MediaPickerBuilder(this.fragment.context);
        builder.dataType = 1;
        builder.setFunction(4);
        builder.setSingleSelect(true);
        builder.listener = paths -> {
            // Nothing happens if no path came back or the tool has no intro panel or container
            // size at that moment; only the first selected item is used.
            if (paths != null && !paths.isEmpty() && IntroCallback.this.fragment.introPanel != null && IntroCallback.this.fragment.containerSize != null) {
                String path = ((MediaItem) paths.get(0)).path;
                IntroCallback.this.fragment.introPanel.setMediaPath("intro", path, fragment.containerSize.width, fragment.containerSize.height);
            }
        };
        builder.start();
        // This event is reported as soon as the picker opens, whether or not a picture is later
        // chosen.
        MergeEventTracker.reportAddLocalPicture("intro");
    }

    @Override
    public void onClear() {
        this.fragment.removeIntroClip();
    }
}

/*
 * Connects the outro panel to IntroOutroTool by forwarding each panel event to the tool's
 * outro-specific method. A template pick first resolves its name to a Template and is ignored when
 * none is found, while image picks and clears pass straight through. The add action opens a
 * single-select media picker and gives the chosen path to the outro panel at the tool's current
 * container size.
 */
package app.merge.introoutro;

import android.graphics.Bitmap;

import app.editor.export.MergeEventTracker;
import app.merge.inoutro.template.Template;
import app.picker.MediaPickerBuilder;
import media.model.MediaItem;

public class OutroCallback implements InoutroPanel.PanelCallback {

    public final IntroOutroTool fragment;

    public OutroCallback(IntroOutroTool fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTemplateSelected(String name, boolean fromSelect) {
        Template template = this.fragment.findOutroTemplate(name);
        if (template != null) {
            this.fragment.addOutroTemplate(template, fromSelect);
        }
    }

    @Override
    public void onImageSelected(String source, Bitmap bitmap, boolean fromSelect) {
        this.fragment.addOutroImage(source, bitmap, fromSelect);
    }

    @Override
    public void onAddRequested() {
        MediaPickerBuilder builder = new MediaPickerBuilder(this.fragment.context);
        builder.dataType = 1;
        builder.setFunction(4);
        builder.setSingleSelect(true);
        builder.listener = paths -> {
            // Nothing happens if no path came back or the tool has no outro panel or container
            // size at that moment; only the first selected item is used.
            if (paths != null && !paths.isEmpty() && OutroCallback.this.fragment.outroPanel != null && OutroCallback.this.fragment.containerSize != null) {
                String path = ((MediaItem) paths.get(0)).path;
                OutroCallback.this.fragment.outroPanel.setMediaPath("outro", path, fragment.containerSize.width, fragment.containerSize.height);
            }
        };
        builder.start();
        // Reported as soon as the picker opens, whether or not a picture is later chosen.
        MergeEventTracker.reportAddLocalPicture("outro");
    }

    @Override
    public void onClear() {
        this.fragment.removeOutroClip();
    }
}

/*
 * Builds a hidden caption color and font picker from a layout in the constructor. The color strip
 * is wired to two preview swatches and the font picker through listener objects, each keeping a
 * reference back to this picker. Picked colors reach whatever is in the listener field through
 * ColorPickListener. The single root view is moved between containers with attachTo, which first
 * removes it from the parent it was last attached to, and is removed with detachFrom.
 */
package app.editor.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.media.bytes.MediaUtils;
import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview.ColorPreviewView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview.ColorView;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.caption.renderview.font.FontView;
import subtitle.tool.style.FontItem;

/**
 * Color picker for caption color
 *
 */
public class CaptionColorPicker {
    public final Context context;
    public ViewGroup parent;
    public final ViewGroup rootView;
    public final ColorView colorView;
    public FontView fontView;
    public ColorPickerListener listener;

    public CaptionColorPicker(Context context) {
        this.context = context;
        context.getResources().getDimensionPixelSize(R.dimen.color_picker_cursor_margin_bottom);
        // Inflated with no root so it is not attached yet; that is also why layout params are set
        // by hand further down.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.vids_video_edit_caption_text_color_picker_layout, null);
        rootView.setVisibility(View.GONE);
        ColorPreviewView previewView = (ColorPreviewView) rootView.findViewById(R.id.color_picker_cursor);
        // 1.5dp is converted to pixels so the border looks equally thick on any screen density.
        previewView.setEdgeLineWidth(MediaUtils.dpToPx(this.context, 1.5f));
        previewView.setEdgeLineColor(this.context.getResources().getColor(R.color.vids_cloud_video_item_disabled_color));
        // Only the cursor swatch gets a tail; the picked-color swatch below does not.
        previewView.enableTail();
        ColorPreviewView previewView2 = (ColorPreviewView) rootView.findViewById(R.id.picked_color);
        previewView2.setEdgeLineWidth(MediaUtils.dpToPx(this.context, 1.5f));
        previewView2.setEdgeLineColor(this.context.getResources().getColor(R.color.vids_cloud_video_item_disabled_color));
        this.colorView = (ColorView) rootView.findViewById(R.id.color_picker);
        this.colorView.setShowCursor(true);
        this.colorView.setOnColorPickListener(new ColorPickListener(this, previewView, previewView2));
        this.colorView.setOnPressDownListener(new PressDownListener(this, previewView));
        this.fontView = (FontView) rootView.findViewById(R.id.fontPicker);
        this.fontView.setOnFontPickerClickListener(new FontPickListener(this));
        // -1 is MATCH_PARENT, so the picker fills the container it is attached to.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.rootView = rootView;
    }

    public void attachTo(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        // An Android view may have only one parent, so adding it again without this removal would
        // throw.
        if (this.parent != null) {
            this.parent.removeView(this.rootView);
        }
        viewGroup.addView(this.rootView);
        this.parent = viewGroup;
    }

    public void detachFrom(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        viewGroup.removeView(this.rootView);
        this.parent = null;
    }

    public static interface ColorPickerListener {
        void onColorChanged(int i);

        void onStyleChanged(FontItem fontItem);
    }
}

/*
 * An item editor that treats its items as StaticTextItem, allows rotation, and logs a
 * subtitle-move event whenever an item is moved.
 */
package decor.overlay;

import android.content.Context;

import app.media.text.CommonUtils;

public class SubtitleView extends DecorEditor {

    @Override
    public void removeItem(DecorItem item) {
        // Any item that is not a StaticTextItem makes this cast throw, and a null item passes the
        // cast and is then skipped.
        StaticTextItem textItem = (StaticTextItem) item;
        if (textItem != null) {
            items.remove(textItem);
            setSelected(null);
            view.invalidate();
        }
    }

    @Override
    public boolean isRotatable() {
        return true;
    }

    @Override
    public void onItemMoved() {
        CommonUtils.reportEvent("page", "video_edit_subtitle", "btn", "subtitle_move", "click");
    }

    public SubtitleView(Context context) {
        super(context);
    }
}

/*
 * Editor for bitmap text items. Its items rotate, nothing extra runs after a drag, and removing an
 * item drops it from the list and clears the selection.
 */
package decor.overlay;

import android.content.Context;

public class TextBitmapEditor extends DecorEditor<TextBitmapItem> {
    @SuppressWarnings("unused")
    public TextBitmapEditor(Context context) {
        super(context);
    }

    @Override
    public boolean isRotatable() {
        return true;
    }

    @Override
    public void onItemMoved() {

    }

    @Override
    public void removeItem(TextBitmapItem item) {
        if (item != null) {
            items.remove(item);
            setSelected(null);
            view.invalidate();
        }
    }
}

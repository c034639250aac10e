/*
 * Selection handler for image rows. Toggling defers to the adapter's shared toggle, and the index
 * is the item's place in the selection, or -1 before any selection exists.
 */
package app.picker.adapter;

import media.model.MediaItem;

public class ImageItemCallback implements MediaPickerAdapter.SelectionHandler {
    public final MediaPickerAdapter adapter;
    public ImageItemCallback(MediaPickerAdapter adapter) { this.adapter = adapter; }
    @Override public boolean toggle(MediaItem item) { return MediaPickerAdapter.toggle(adapter, item); }
    @Override public int getSelectionIndex(MediaItem item) {
        if (adapter.selectedItems == null) return -1;
        return adapter.selectedItems.indexOf(item);
    }
}

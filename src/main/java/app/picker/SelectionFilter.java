package app.picker;

import media.model.MediaItem;

import java.util.List;

/**
 * Decides whether a candidate may be added to or removed from the current selection.
 */
public interface SelectionFilter {
    boolean accept(List<MediaItem> selectedItems, MediaItem candidate, boolean isAdding);
}

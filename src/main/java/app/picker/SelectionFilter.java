package app.picker;

import media.model.MediaItem;

import java.util.List;

/**
 * Looks at a candidate before it is added to or removed from the current selection; returning
 * true intercepts (rejects) the change.
 */
public interface SelectionFilter {
    boolean interceptSelection(List<MediaItem> selectedItems, MediaItem candidate, boolean isAdding);
}

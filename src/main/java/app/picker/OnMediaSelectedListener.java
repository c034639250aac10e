/*
 * Callback that receives the list of media items chosen in the picker.
 */
package app.picker;

import media.model.MediaItem;

import java.util.ArrayList;

public interface OnMediaSelectedListener {
    void onMediaSelected(ArrayList<MediaItem> selected);
}

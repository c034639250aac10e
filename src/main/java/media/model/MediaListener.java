/*
 * Receives the items parsed from a finished media load; the list is null when the loader delivered
 * a null cursor.
 */
package media.model;

import java.util.ArrayList;

public interface MediaListener {
	void onItemsLoaded(ArrayList<MediaItem> arrayList);
}

/*
 * Contract for a media source driven by MediaLoaderCallbacks: configure sets it up from loader
 * arguments, getCursorLoader returns the loader to run, and parseItems turns the resulting cursor
 * into MediaItems.
 */
package media.query;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import media.model.MediaItem;

import java.util.ArrayList;

public interface MediaQuery {

	void configure(Bundle arg0);

	ArrayList<MediaItem> parseItems(Cursor arg0);

	CursorLoader getCursorLoader();
}

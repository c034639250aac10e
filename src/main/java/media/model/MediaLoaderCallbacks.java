/*
 * Connects a support LoaderManager to a MediaQuery. onCreateLoader lets the query configure itself
 * from the loader arguments and returns it as the CursorLoader. onLoadFinished parses the cursor
 * through the same query and passes the list to the listener.
 */
package media.model;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import media.query.MediaQuery;

import java.util.ArrayList;

public class MediaLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

	public MediaQuery query;

	public MediaListener listener;

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		Cursor cursor = arg1;

		// A null cursor makes parseItems return null, and that null is passed on to the listener
		// unchanged.
		ArrayList<MediaItem> list = this.query.parseItems(cursor);
		this.listener.onItemsLoaded(list);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}

	public MediaLoaderCallbacks(MediaQuery query, MediaListener listener) {
		this.query = query;
		this.listener = listener;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// configure must run first, because it sets the URI, projection, selection and sort order
		// on the loader that is returned.
		this.query.configure(args);
		return query.getCursorLoader();
	}
}

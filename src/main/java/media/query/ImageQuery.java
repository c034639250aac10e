/*
 * Loads JPEG and PNG images from external storage, newest first, and turns the rows into
 * MediaItems. It is both the CursorLoader and its own MediaQuery: configure prepares the query,
 * and parseItems then filters rows and assigns a folder and category to each item.
 * MediaLoaderCallbacks calls configure before the load and parseItems after it.
 */
package media.query;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import app.util.VideoUtils;
import media.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class ImageQuery extends CursorLoader implements MediaQuery {

	/**
	 * These columns are the ones parseItems reads by name.
	 */
	public static final String[] PROJECTION = { "_id", "_data", "_size", "title", "date_added", "mime_type", "width", "height" };
	public int type;
	/**
	 * Matched as substrings anywhere in the file path, not as folder prefixes.
	 */
	public String[] excludedPaths = { "recordmaster/BackgroundPicture" };

	@Override
	public void configure(Bundle args) {
		if (args != null) {
			// The default is 1 when the key is missing. With null args, type keeps its previous
			// value, which is 0 on a new instance.
			this.type = args.getInt("bundle_type", 1);
		}
		setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		setProjection(PROJECTION);
		// Three MIME types joined by OR; the sort order puts the most recently added images first.
		setSelection("mime_type=? or mime_type=? or mime_type=?");
		setSelectionArgs(new String[] { "image/jpeg", "image/jpg", "image/png" });
		setSortOrder("date_added DESC");
	}

	@Override
	public ArrayList<MediaItem> parseItems(Cursor cursor) {
		if (cursor == null) {
			// A null cursor gives null, not an empty list, and callers receive it as is.
			return null;
		}

		ArrayList<MediaItem> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			long id = (Long) VideoUtils.getCursorValue(cursor, "_id", Long.valueOf(0L));
			String path = (String) VideoUtils.getCursorValue(cursor, "_data", "");

			// Skip entries without a path or lying in an excluded folder
			boolean invalid = TextUtils.isEmpty(path);
			// Example: "/sdcard/recordmaster/BackgroundPicture/a.jpg" contains the excluded
			// substring and is skipped; empty paths are skipped before this check.
			if (!invalid) {
				for (String excludedPath : this.excludedPaths) {
					if (path.contains(excludedPath)) {
						invalid = true;
						break;
					}
				}
			}
			if (invalid) {
				continue;
			}

			long size = (Long) VideoUtils.getCursorValue(cursor, "_size", Long.valueOf(0L));
			String title = (String) VideoUtils.getCursorValue(cursor, "title", "");
			long dateAdded = (Long) VideoUtils.getCursorValue(cursor, "date_added", Long.valueOf(0L));
			String mimeType = (String) VideoUtils.getCursorValue(cursor, "mime_type", "");
			int width = (Integer) VideoUtils.getCursorValue(cursor, "width", Integer.valueOf(0));
			int height = (Integer) VideoUtils.getCursorValue(cursor, "height", Integer.valueOf(0));

			MediaItem item = new MediaItem();

			item.id = id;
			item.path = path;
			item.size = size;
			item.title = title;
			item.mimeType = mimeType;
			item.dateAdded = dateAdded;
			item.width = width;
			item.height = height;
			// mediaType is taken from the bundle, so every item in one load shares the same value.
			item.mediaType = this.type;

			// The folder is the name of the parent directory: "/sdcard/DCIM/Screenshots/s.png"
			// gives "Screenshots", and a bare "s.png" has no parent and keeps "".
			String folder = "";
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null) {
				folder = parent.getName();
			}
			item.folder = folder;

			// Category from the name of the containing folder
			int category = 4;
			// Folder names are compared exactly, including case: "Screenshots" gives 2,
			// "screenshots" falls through to 4.
			if (TextUtils.equals(folder, "RecordMasterScreenshots")) {
				category = 0;
			} else if (TextUtils.equals(folder, "RecordMasterEdit")) {
				category = 1;
			} else if (TextUtils.equals(folder, "Screenshots")) {
				category = 2;
			}
			item.category = category;

			list.add(item);
		}

		// When no rows pass the filter, the result is an empty list.
		return list;
	}

	// ================getCursorLoader================
	@Override
	public CursorLoader getCursorLoader() {
		// The same object is both the query and the loader it runs.
		return this;
	}

	// ================ImageQuery================
	public ImageQuery(Context context) {
		super(context);
	}
}

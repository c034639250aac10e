/*
 * Loads MP4 videos from external storage, newest first, and turns the rows into MediaItems with
 * duration, folder and category. Like ImageQuery, it acts as both the CursorLoader and its
 * MediaQuery, so configure must run before the load and parseItems after it.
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

public class VideoQuery extends CursorLoader implements MediaQuery {

	/**
	 * Same columns as ImageQuery plus duration, which parseItems uses to drop rows.
	 */
	public static final String[] PROJECTION = { "_id", "_data", "_size", "title", "date_added", "mime_type", "width", "height", "duration" };
	public int type;

	@Override
	public void configure(Bundle args) {
		if (args != null) {
			// The default is 0 when the key is missing. With null args, the previous type is kept.
			this.type = args.getInt("bundle_type", 0);
		}
		setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		setProjection(PROJECTION);
		// Only "video/mp4" rows are selected; other video types never reach parseItems.
		setSelection("mime_type=?");
		setSelectionArgs(new String[] { "video/mp4" });
		setSortOrder("date_added DESC");
	}

	@Override
	public ArrayList<MediaItem> parseItems(Cursor cursor) {
		if (cursor == null) {
			// A null cursor gives null, which the callbacks pass on to the listener.
			return null;
		}

		ArrayList<MediaItem> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			long id = (Long) VideoUtils.getCursorValue(cursor, "_id", Long.valueOf(0L));
			String path = (String) VideoUtils.getCursorValue(cursor, "_data", "");
			long size = (Long) VideoUtils.getCursorValue(cursor, "_size", Long.valueOf(0L));
			String title = (String) VideoUtils.getCursorValue(cursor, "title", "");
			long dateAdded = (Long) VideoUtils.getCursorValue(cursor, "date_added", Long.valueOf(0L));
			String mimeType = (String) VideoUtils.getCursorValue(cursor, "mime_type", "");
			int width = (Integer) VideoUtils.getCursorValue(cursor, "width", Integer.valueOf(0));
			int height = (Integer) VideoUtils.getCursorValue(cursor, "height", Integer.valueOf(0));
			long duration = (Long) VideoUtils.getCursorValue(cursor, "duration", Long.valueOf(0L));
			// Skip videos without a duration
			if(duration == 0) {
				continue;
			}
			MediaItem item = new MediaItem();
			item.id = id;
			item.path = path;
			item.size = size;
			item.title = title;
			item.dateAdded = dateAdded;
			item.mimeType = mimeType;
			item.width = width;
			item.height = height;
			item.duration = duration;
			item.mediaType = this.type;

			// Paths are not checked for emptiness here: an empty path has no parent File, so the
			// folder stays "".
			String folder = "";
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null) {
				folder = parent.getName();
			}
			item.folder = folder;

			// Exact match on the folder name: ".../recordmaster/v.mp4" or ".../VideoEdit/v.mp4"
			// gives 5, and any other folder, including "", gives 6.
			int category = 6;
			if (TextUtils.equals(folder, "recordmaster") || TextUtils.equals(folder, "VideoEdit")) {
				category = 5;
			}
			item.category = category;
			
			list.add(item);
		}

		// When every row is filtered out, the result is an empty list.
		return list;
	}

	public VideoQuery(Context context) {
		super(context);
	}

	@Override
	public CursorLoader getCursorLoader() {
		return this;
	}
}

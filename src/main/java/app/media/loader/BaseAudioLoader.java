/*
 * Scans a MediaStore audio cursor, groups the playable files into folders for the music picker and
 * hands the list to a MusicScanCallback. loadAudios walks each row, uses readColumn to pull typed
 * values with defaults, and asks the LocalAudioLoader subclass to reject unsupported files. It
 * groups the rows by parent directory and also collects every row into an extra ALL folder.
 * getCoverPath supplies each folder's cover, looking up album art in MediaStore for audio entries.
 */
package app.media.loader;

import android.support.v4.content.CursorLoader;
import android.support.v4.util.Pair;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.text.TextUtils;

import app.media.model.MediaFolder;
import app.media.model.MediaFolderBase;
import app.media.model.MediaItem;
import app.media.scan.MusicScanCallback;
import app.media.scan.ValueDescComparator;
import app.prefs.AppPreferences;

import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地音频加载器。
 *
 */
public abstract class BaseAudioLoader<R extends MediaItem> extends CursorLoader implements
        AudioLoaderMarker, MediaSource<R> {

    public BaseAudioLoader(Context context) {
        super(context);
    }

    /**
     * Builds a new folder list on each call. A null or empty cursor still reports an empty list;
     * with a null callback the scan runs but nothing is reported.
     */
    public void loadAudios(Cursor cursor, MusicScanCallback callback) {
        List<MediaFolder> result = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            final MediaFolder allFolder = new MediaFolderBase(); // 所有音频{@link AudioInfo}集合
            // The cast requires this loader to be a LocalAudioLoader, which provides
            // resolveMediaType and readColumn for the rows below.
            LocalAudioLoader loader = (LocalAudioLoader) this;
            allFolder.name = loader.getContext().getString(com.lanvolia.videoeditor.videocreator.R.string.vids_all_music);
            allFolder.bucketId = "ALL";
            // Rewinds before the loop so every row is visited even if the cursor was already
            // advanced.
            cursor.moveToPosition(-1);
            String folderPath;
            MediaFolder folder;
            while (cursor.moveToNext()) {
                String path;
                int id;
                long dateAdded;
                long size;
                MediaItem.MediaType type;
                try {
                    // A null path makes the File constructor throw, which the catch turns into a
                    // skip; an empty path or a file that no longer exists is skipped directly, so
                    // such rows never reach a folder.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    File file = new File(path);
                    if (TextUtils.isEmpty(path) || !file.exists()) {
                        continue;
                    }

                    // The casts rely on readColumn returning the boxed type of the default: an
                    // Integer default yields Integer, a Long default yields Long.
                    id = (Integer) readColumn(cursor, MediaStore.MediaColumns._ID, 0);
                    dateAdded = (Long) readColumn(cursor, MediaStore.MediaColumns.DATE_ADDED, 0L);
                    size = (Long) readColumn(cursor, MediaStore.MediaColumns.SIZE, (long) 0);
                    String mimeType = (String) readColumn(cursor, MediaStore.MediaColumns.MIME_TYPE, "");
                    // Rows that resolveMediaType marks INVALID are dropped here.
                    type = loader.resolveMediaType(path, mimeType);
                    if(type == MediaItem.MediaType.INVALID){
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }

                // 以所在目录路径的哈希作为 bucketId，目录名作为名称
                Pair<String, String> folderSet;
                try {
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    // Example: /sdcard/Music/a.mp3 gives folderPath /sdcard/Music, bucketId the
                    // hash of /sdcard/music and name Music. Lowercasing makes folders that differ
                    // only by case share one bucketId. A path with no slash makes substring(0, -1)
                    // throw, so folderSet is null. A root file such as /a.mp3 gives an empty name.
                    // Both cases are skipped below.
                    folderPath = data.substring(0, data.lastIndexOf("/"));
                    String bucketId = String.valueOf(folderPath.toLowerCase().hashCode());
                    String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
                    folderSet = new Pair<>(bucketId, folderName);
                } catch (IndexOutOfBoundsException e) {
                    folderSet = null;
                } catch (Exception e) {
                    continue;
                }
                if (folderSet == null || TextUtils.isEmpty(folderSet.second)) {
                    continue;
                }


                // A new folder is made for every row, but it only serves as a lookup key when an
                // equal folder is already in result.
                folder = new MediaFolder();
                folder.bucketId = folderSet.first;
                folder.name = folderSet.second;
                MediaItem item = new MediaItem();
                item.id = id;
                item.path = path;
                item.type = type;
                // Every item gets position 4, which also becomes the index of any folder it
                // creates.
                item.position = 4;
                item.dateAdded = dateAdded;
                item.size = size;
                // Missing, null or unparsable columns fall back to an empty name, zero duration
                // and album id 0.
                String displayName = (String) loader.readColumn(cursor, MediaStore.MediaColumns.DISPLAY_NAME, "");
                long duration = (Long) loader.readColumn(cursor, MediaStore.Audio.AudioColumns.DURATION, 0L);
                int albumId = (Integer) loader.readColumn(cursor, MediaStore.Audio.AudioColumns.ALBUM_ID, 0);

                AudioInfo audio = new AudioInfo(item, displayName, duration, albumId, true);
                // The MediaStore date is replaced by the timestamp AppPreferences holds for this
                // display name, so entries with the same display name get the same date.
                long singDate = AppPreferences.getInstance(VidsMakerApplication.appContext).getTimestamp(displayName);
                audio.dateAdded = singDate;

                // Whether a folder counts as present depends on MediaFolder's own equality. The
                // first entry seen for a folder sets its cover path and index, and later entries
                // are added to the stored instance.
                if (!result.contains(folder)) {
                    folder.path = getCoverPath(audio);
                    folder.items.add(audio);
                    long lastAdded = audio.dateAdded;
                    folder.index = audio.position;
                    result.add(folder);
                } else {
                    folder = result.get(result.indexOf(folder));
                    folder.items.add(audio);
                }

                // Every accepted entry also goes into the ALL folder, so each entry appears in two
                // folders.
                allFolder.items.add(audio);
            }


            // The ALL folder is added only when at least one row was accepted. After sorting, its
            // first entry supplies the cover. It is inserted at index 0, and then the whole list
            // is sorted again.
            if (allFolder.items.size() > 0) {
                Collections.sort(allFolder.items, new ValueDescComparator());
                allFolder.path = getCoverPath((MediaItem) allFolder.items.get(0));
                result.add(0, allFolder);
            }
            // With no callback the method stops before sorting the folders, since nothing would
            // receive them.
            if (callback == null) {
                return;
            }

            Collections.sort(result, new ValueDescComparator());
        }
        // This check is reached directly when the cursor is null or empty, and an empty list is
        // then reported.
        if (callback == null) {
            return;
        }
        callback.onMusicLoaded(result);
    }

    /**
     * Returns item.path for anything that is not an AudioInfo of type AUDIO. For audio it queries
     * the album table by albumId and returns the ALBUM_ART of a matching row. It returns an empty
     * string when no row matches or the query returns null, and null only if a ClassCastException
     * is raised. The cursor is closed in finally, even when reading fails.
     */
    public final String getCoverPath(MediaItem item) {
        if (item.type != MediaItem.MediaType.AUDIO || !(item instanceof AudioInfo)) {
            return item.path;
        }
        try {
            int albumId = ((AudioInfo) item).albumId;
            String path = "";
            ContentResolver mContentResolver = getContext().getContentResolver();
            Cursor cursor = null;
            try{
                //  MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI以专辑为媒介, 获取专辑封面
                cursor = mContentResolver.query(Albums.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", Albums.ALBUM_ART}, // 唯一列值; Albums.ALBUM_ART专辑列表中的专辑封面
                        Albums._ID + "=?", // Columns where the selection is true
                        new String[]{String.valueOf(albumId)}, null);
                if(cursor == null){
                    return path;
                }
                // If several rows match, the last one read wins.
                while (cursor.moveToNext()) {
                    path = cursor.getString(cursor.getColumnIndex(Albums.ALBUM_ART));
                }
            } finally {
                 if (cursor != null) {
                     cursor.close();
                 }
            }
            return path;
        } catch (ClassCastException ignore) {

        }
        return null;
    }

    /**
     * Reads a column as the boxed type of defaultValue, whatever type SQLite stored. A missing
     * column, which makes getColumnIndexOrThrow throw IllegalArgumentException, or a NULL value
     * gives defaultValue.
     */
    public Object readColumn(Cursor cursor, String columnName, Object defaultValue) {
        try {
            int index = cursor.getColumnIndexOrThrow(columnName);
            // The cases fall through on purpose, and each case answers only for default types it
            // can serve. A string value whose default matches none of the string conversions moves
            // on to the integer, float and blob checks.
            switch (cursor.getType(index)) {
                case Cursor.FIELD_TYPE_STRING:
                    String result = cursor.getString(index);
                    try {
                        if (defaultValue instanceof String) {
                            return result;
                        } else if (defaultValue instanceof Long) {
                            // Example: the string "123" with a Long default gives 123L, while
                            // "abc" gives the default.
                            return Long.valueOf(result);
                        } else if (defaultValue instanceof Integer) {
                            return Integer.valueOf(result);
                        } else if (defaultValue instanceof Double) {
                            return Double.valueOf(result);
                        } else if (defaultValue instanceof Float) {
                            return Float.valueOf(result);
                        }
                    } catch (NumberFormatException e) {
                        return defaultValue;
                    }
                    // fall through

                case Cursor.FIELD_TYPE_INTEGER:
                    // Example: an INTEGER column read with a Double default falls through to
                    // getDouble, so integer columns can still fill floating-point defaults.
                    if (defaultValue instanceof Long) {
                        return cursor.getLong(index);
                    } else if (defaultValue instanceof Integer) {
                        return cursor.getInt(index);
                    }
                    // fall through

                case Cursor.FIELD_TYPE_FLOAT:
                    if (defaultValue instanceof Float) {
                        return cursor.getFloat(index);
                    } else if (defaultValue instanceof Double) {
                        return cursor.getDouble(index);
                    }
                    // fall through

                case Cursor.FIELD_TYPE_BLOB:
                    // The type is checked again because string, integer and float values also fall
                    // into this case, and a byte[] default must not call getBlob on them.
                    if (defaultValue instanceof byte[] && cursor.getType(index) == Cursor.FIELD_TYPE_BLOB) {
                        return cursor.getBlob(index);
                    }
                    return defaultValue;

                case Cursor.FIELD_TYPE_NULL:
                default:
                    return defaultValue;
            }
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }
}

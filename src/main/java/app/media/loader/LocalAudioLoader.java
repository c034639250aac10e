/*
 * Supplies the query columns and the file filter for audio scanning. resolveMediaType accepts a
 * file as AUDIO only when its MIME type starts with audio/ or application/, and its extension is
 * non-empty and is not ape, flac or mmf. BaseAudioLoader calls it for each cursor row and drops
 * the INVALID results.
 */
package app.media.loader;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.media.model.MediaItem;

import java.util.Arrays;
import java.util.List;

/**
 * 本地音频加载器。
 *
 */
public class LocalAudioLoader extends BaseAudioLoader<AudioInfo> {

    /**
     * These are the columns loadAudios reads; for a column missing from the cursor, readColumn
     * returns its default.
     */
    public static final String[] PROJECTION_COLUMNS = new String[] {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE
    };

    public static final String[] LOSSLESS_MIME_TYPES = new String[] {
            "audio/ape",
            "audio/flac",
            "audio/mmf"
    };

    public static final String[] LOSSLESS_EXTENSIONS = new String[] {
            "ape",
            "flac",
            "mmf"
    };

    public static final List<String> LOSSLESS_EXTENSION_LIST = Arrays.asList(LOSSLESS_EXTENSIONS);

    public List<String> extensionFilter;

    /**
     * @param context Context.
     */
    public LocalAudioLoader(Context context) {
        super(context);
    }

    /**
     * Examples: Song.MP3 with audio/mpeg gives extension mp3 and AUDIO, while track.flac, a path
     * with no dot and a path ending in a dot all give INVALID. mimeType must not be null, since
     * startsWith is called on it.
     */
    public MediaItem.MediaType resolveMediaType(String path, String mimeType) {
        if (TextUtils.isEmpty(path)) {
            return MediaItem.MediaType.INVALID;
        } else if (mimeType.startsWith("audio/") || mimeType.startsWith("application/")) {
            // 检测文件扩展名
            String extension = null;
            int sep = path.lastIndexOf(".");
            if (sep < 0) {
                return MediaItem.MediaType.INVALID;
            }
            try {
                extension = path.substring(sep + 1);
                if (!TextUtils.isEmpty(extension)) {
                    extension = extension.toLowerCase();
                }
            } catch (IndexOutOfBoundsException e) {
            }
            if (!TextUtils.isEmpty(extension)
                    && !LocalAudioLoader.LOSSLESS_EXTENSION_LIST.contains(extension)) {
                return MediaItem.MediaType.AUDIO;
            }
            return MediaItem.MediaType.INVALID;
        } else {
            return MediaItem.MediaType.INVALID;
        }
    }
}

package app.util.playback;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Where the app keeps its videos: the device's built-in shared storage ("internal"), or a
 * removable card ("external"), and how much room each has. {@link #storagePath} caches the path
 * in use once it has been found valid.
 */
public class PlaybackState {
    public static String storagePath;

    /** Root of the built-in shared storage, or null when it is not mounted. */
    public static String getInternalStoragePath(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = Environment.getExternalStorageDirectory();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /** Root of a mounted removable storage volume, or null when there is none. */
    public static String getExternalStoragePath(Context context) {
        if (context == null) {
            return null;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir == null) continue;
            try {
                if (!Environment.isExternalStorageRemovable(dir)
                        || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    continue;
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            // the app's own folder is <volume root>/Android/data/<package>/files
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            return index > 0 ? path.substring(0, index) : path;
        }
        return null;
    }

    /** A path the app can store into: an existing, writable directory. */
    public static boolean isValidStoragePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    /** Bytes this app can still write under the given path. */
    public static long getFreeSpace(File file) {
        return file.getUsableSpace();
    }

    public static long getTotalSpace(File file) {
        return file.getTotalSpace();
    }
}

/*
 * Static helpers that build download file locations: a hashed save path inside a cache or
 * non-cache directory, the final save file built from uri and id, and the registry key joining id
 * and uri.
 */
package app.stat;

import app.util.Logger;

import android.os.SystemClock;
import android.text.TextUtils;

import app.media.text.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class FilePaths {
    static {
        new Random(SystemClock.uptimeMillis());
    }

    /**
     * The directory kind comes from the stored entry's file info, and non-cache is used when there
     * is no entry or no file info. The file name is HashUtil.hash(source), and the directory and
     * file are created if missing.
     */
    public static String createSavePath(final String source, final String id) {
        final DownloadEntry storage = StorageUtils.findStorage(id);
        StorageFileInfo fileInfo;
        boolean cache;
        if (storage != null && (fileInfo = storage.fileInfo) != null) {
            cache = fileInfo.isCache();
        } else {
            cache = false;
        }
        final File directory = CacheDirs.getDirectory(cache, null);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        final String fileName = HashUtil.hash(source);
        final File file = new File(directory, fileName);
        if (!file.exists()) {
            // A creation failure is only printed, and the path is still returned.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    public static File completeSaveFile(final String uri, final String id) {
        final File file = new File(StorageUtils.buildFilePath(uri, id));
        if (DownloadFlags.debug) {
            Logger.el(CommonUtils.builder("generateCompleteSaveFilePath fileName: ").append(file.getAbsolutePath()).toString());
        }
        return file;
    }

    /**
     * Returns null when either part is null or empty, so incomplete info yields no registry key.
     */
    public static String combine(final String id, final String uri) {
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(uri)) {
            return CommonUtils.concat(id, uri);
        }
        return null;
    }
}

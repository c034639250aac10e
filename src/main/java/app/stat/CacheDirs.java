package app.stat;

import java.io.File;

/**
 * The process's cache directories, captured once at start-up.
 */
public class CacheDirs {
    public static File cacheDir;
    public static File externalCacheDir;
    public static boolean initialized;

    /**
     * The internal cache directory when cache is true, else the external one (the internal one
     * when there is no external storage); subDir, when given, is a folder inside it.
     */
    public static File getDirectory(boolean cache, String subDir) {
        File base = cache || externalCacheDir == null ? cacheDir : externalCacheDir;
        return subDir == null ? base : new File(base, subDir);
    }
}

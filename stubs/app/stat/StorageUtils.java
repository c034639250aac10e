/*
 * Stand-in for a part of the in-house stats SDK (its download manager and push channel), which
 * cannot be had: it keeps what it is given and sends nothing.
 */
package app.stat;

import java.io.File;

public class StorageUtils {
    public static DownloadEntry findStorage(String id) {
        synchronized (DownloadQueue.instance) {
            for (DownloadEntry entry : DownloadQueue.instance.entries) {
                if (entry.id != null && entry.id.equals(id)) {
                    return entry;
                }
            }
        }
        return null;
    }

    public static String buildFilePath(String uri, String id) {
        return new File(CacheDirs.getDirectory(false, "download"), HashUtil.hash(id + uri)).getAbsolutePath();
    }
}

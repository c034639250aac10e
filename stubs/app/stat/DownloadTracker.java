/*
 * Stand-in for a part of the in-house stats SDK (its download manager and push channel), which
 * cannot be had: it keeps what it is given and sends nothing.
 */
package app.stat;

import java.util.ArrayList;
import java.util.List;

public class DownloadTracker {
    public static final List<String> tracked = new ArrayList<>();

    public static synchronized void trackDownload(String id, String uri) {
        tracked.add("download " + id + " " + uri);
    }

    public static synchronized void trackPreloadFile(String id, String uri) {
        tracked.add("preload " + id + " " + uri);
    }

    public static synchronized void trackDownloadPackage(String id, String uri, String packageName) {
        tracked.add("download package " + id + " " + uri + " " + packageName);
    }

    public static synchronized void trackPreloadPackage(String id, String uri, String packageName) {
        tracked.add("preload package " + id + " " + uri + " " + packageName);
    }
}

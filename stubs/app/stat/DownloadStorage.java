/*
 * Stand-in for a part of the in-house stats SDK (its download manager and push channel), which
 * cannot be had: it keeps what it is given and sends nothing.
 */
package app.stat;

import java.util.ArrayList;
import java.util.List;

public class DownloadStorage {
    public static final DownloadStorage instance = new DownloadStorage();
    public final List<ProgressEvent> published = new ArrayList<>();

    public static DownloadStorage getInstance() {
        return instance;
    }

    public synchronized void publish(ProgressEvent event) {
        published.add(event);
    }
}

/*
 * Stand-in for a part of the in-house stats SDK (its download manager and push channel), which
 * cannot be had: it keeps what it is given and sends nothing.
 */
package app.stat;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue {
    public static final DownloadQueue instance = new DownloadQueue();
    public final List<DownloadEntry> entries = new ArrayList<>();

    public static DownloadQueue getInstance() {
        return instance;
    }

    public synchronized boolean remove(DownloadEntry entry) {
        return entries.remove(entry);
    }
}

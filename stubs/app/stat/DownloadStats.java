/*
 * Stand-in for a part of the in-house stats SDK (its download manager and push channel), which
 * cannot be had: it keeps what it is given and sends nothing.
 */
package app.stat;

import java.util.ArrayList;
import java.util.List;

public class DownloadStats {
    public static final DownloadStats instance = new DownloadStats();
    public final List<String> records = new ArrayList<>();

    public static DownloadStats getInstance() {
        return instance;
    }

    public synchronized void record(int status, String extras, String id) {
        records.add(status + " " + extras + " " + id);
    }
}

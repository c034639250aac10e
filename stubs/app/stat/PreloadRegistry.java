/*
 * Stand-in for a part of the in-house stats SDK (its download manager and push channel), which
 * cannot be had: it keeps what it is given and sends nothing.
 */
package app.stat;

import java.util.ArrayList;
import java.util.List;

public class PreloadRegistry {
    public static final Queue downloads = new Queue();
    public static final Queue preloads = new Queue();

    public static class Queue {
        public final List<String> keys = new ArrayList<>();

        public synchronized boolean dequeue(String key) {
            return keys.remove(key);
        }
    }
}

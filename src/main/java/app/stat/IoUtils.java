package app.stat;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of the statistics client.
 */
public class IoUtils {
    /**
     * Closes the stream, if any, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

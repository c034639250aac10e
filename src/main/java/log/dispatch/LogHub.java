/*
 * Forwards each log call to every logger registered by init. init must run first: each log method
 * calls ensureInitialized, which throws IllegalStateException otherwise. The log methods cast each
 * stored logger to AppLogger before forwarding, so any other Logger type fails with
 * ClassCastException.
 */
package log.dispatch;

import android.content.Context;

import com.app.video.editor.AppLogger;

public class LogHub {
    public static boolean initialized = false;
    public static Logger loggers[] = null;

    public static synchronized void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("init() Not called before call this method");
        }
    }

    /**
     * Each call replaces the stored array. Null entries are dropped and the rest keep their order,
     * and null or empty varargs leave an empty array, so log calls then do nothing.
     */
    public static synchronized void init(Context applicationContext, Logger... loggers) {
        applicationContext.getApplicationContext();
        initialized = true;

        Logger[] ls = null;
        int n = 0;
        if (loggers != null) {
            ls = new Logger[loggers.length];
            // null entries are skipped
            for (Logger l : loggers) {
                if (l != null) {
                    ls[n++] = l;
                }
            }
        }
        // Example: (a, null, b) gives n = 2 and an array holding a then b.
        LogHub.loggers = new Logger[n];
        if (n > 0) {
            System.arraycopy(ls, 0, LogHub.loggers, 0, n);
        }
    }

    //log相关
    public static void logMessage(String tag, String message, String extras) {
        ensureInitialized();
        final Logger[] loggers = LogHub.loggers;
        for (Logger logger : loggers) {
            ((AppLogger) logger).logMessage(tag, message, extras);
        }
    }

    public static void logError(String tag, Throwable tr) {
        ensureInitialized();
        final Logger[] loggers = LogHub.loggers;
        for (Logger logger : loggers) {
            ((AppLogger) logger).logError(tag, tr);
        }
    }

    public static void logException(Throwable tr) {
        ensureInitialized();
        final Logger[] loggers = LogHub.loggers;
        for (Logger logger : loggers) {
            ((AppLogger) logger).logException(tr);
        }
    }
}

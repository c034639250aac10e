package app.util;

import android.util.Log;

/**
 * The app's one static logger. Every message goes to logcat under the app tag, prefixed by the caller's tag
 * ({@link #format}). Debug-level output (debug/info/verbose) is written only while {@link #enabled} is set;
 * warnings and errors always are.
 */
public final class Logger {

    public static final String TAG = "VidsMaker";

    /** Debug output on/off (set by the Application at start). */
    public static boolean enabled = false;

    private Logger() {
    }

    public static String format(String tag, String message) {
        return "[" + tag + "] " + message;
    }

    private static String text(Object message) {
        return String.valueOf(message);
    }

    // debug level

    public static void debug(String message) {
        if (enabled) Log.d(TAG, text(message));
    }

    public static void debug(String message, Throwable tr) {
        if (enabled) Log.d(TAG, text(message), tr);
    }

    public static void debug(String tag, String message) {
        if (enabled) Log.d(TAG, format(tag, message));
    }

    public static void debug(String tag, Object message) {
        debug(tag, text(message));
    }

    public static void info(String tag, String message) {
        if (enabled) Log.i(TAG, format(tag, message));
    }

    public static void info(String tag, Object message) {
        info(tag, text(message));
    }

    public static void verbose(String tag, String message) {
        if (enabled) Log.v(TAG, format(tag, message));
    }

    /** A debug line of the stats/download layer, which carries no tag of its own. */
    public static void el(String message) {
        debug("stat", message);
    }

    // warnings

    public static void warn(String message) {
        Log.w(TAG, text(message));
    }

    public static void warn(String tag, String message) {
        Log.w(TAG, format(tag, message));
    }

    // errors

    public static void error(String message) {
        Log.e(TAG, text(message));
    }

    public static void error(String message, Throwable tr) {
        Log.e(TAG, text(message), tr);
    }

    public static void error(String tag, String message) {
        Log.e(TAG, format(tag, message));
    }

    public static void error(String tag, Object message) {
        error(tag, text(message));
    }

    public static void error(String tag, String message, Throwable tr) {
        Log.e(TAG, format(tag, message), tr);
    }
}

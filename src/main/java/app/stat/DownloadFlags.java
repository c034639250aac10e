package app.stat;

/**
 * Debug logging of the download client; off in the app.
 */
public class DownloadFlags {
    public static final boolean debug = false;
}

package app.stat;

/**
 * Debug switches of the statistics client; all off in the app.
 */
public class DebugConfig {
    public static final boolean DBG = false;
    public static final boolean VERBOSE = false;
    public static boolean logEnabled = false;
    public static final boolean trafficDebug = false;
    public static final boolean trafficTagEnabled = false;
}

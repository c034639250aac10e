package app.stat;

/**
 * Which failures the base-info collection logs.
 */
public class StatConfig {
    public static boolean logErrors = true;
    public static boolean logWarnings = true;
}

package app.stat;

/**
 * Logging switch of the hardware-info service; off in the app.
 */
public class Flags {
    public static boolean enabled = false;
}

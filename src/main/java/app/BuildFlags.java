package app;

/**
 * Build-time switches: debug tools (operator override, debug logs) off, statistics reporting on.
 */
public class BuildFlags {
    public static final boolean debug = false;
    public static final boolean reportEnabled = true;
}

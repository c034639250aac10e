package app.util;

/**
 * Formats a picked caption colour for the save report, e.g. 0xFFFF0000 gives "#FFFF0000".
 */
public class ProgressConverter {

    public static String format(int color) {
        return String.format("#%08X", color);
    }
}

/*
 * Replacement for ExoPlayer 1.5.5's util.Util (the app's modified fork, which no registry serves),
 * with the members the app calls.
 */
package app.player.util;

public final class PlayerUtil {

    public static boolean areEqual(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /** The top 32 bits of a long. */
    public static int highInt(long value) {
        return (int) (value >>> 32);
    }

    /** The bottom 32 bits of a long. */
    public static int lowInt(long value) {
        return (int) value;
    }
}

package app.util;

/**
 * Time of the last accepted click on a list item, so that a second click within a second is
 * ignored.
 */
public class ClickGuard {
    public static long lastClickTime;
}

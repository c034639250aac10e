/*
 * Stand-in for the in-house stats SDK (package sdk), which cannot be had: it keeps what it is
 * given and sends nothing.
 */
package sdk;

public class Environment {
    public static boolean debug;
    public static boolean test;
    public static String name;
}

/*
 * Stand-in for the in-house stats SDK (package sdk), which cannot be had: it keeps what it is
 * given and sends nothing.
 */
package sdk;

import java.util.HashMap;
import java.util.Map;

public class ServiceConfig {
    public static final Map<String, String> urls = new HashMap<>();
    public static boolean testEnvironment;
    public static boolean logEnabled;
    public static boolean debugMode;
}

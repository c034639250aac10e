/*
 * Stand-in for the in-house stats SDK (package sdk), which cannot be had: it keeps what it is
 * given and sends nothing.
 */
package sdk;

public class UploadScheduler {
    public static boolean started;

    public static void start() {
        started = true;
    }
}

/*
 * Stand-in for the in-house stats SDK (package sdk), which cannot be had: it keeps what it is
 * given and sends nothing.
 */
package sdk;

import android.content.Context;

public class DeviceInfo {
    public static Context context;
    public static String channel;

    public static void init(Context context, String channel) {
        DeviceInfo.context = context;
        DeviceInfo.channel = channel;
    }
}

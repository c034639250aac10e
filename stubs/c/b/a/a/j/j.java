/*
 * Replacement for ExoPlayer 1.5.5's util.Util (c.b.a.a = com.google.android.exoplayer, in the app's
 * modified fork, which no registry serves). The members the app calls.
 */
package c.b.a.a.j;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class j {

    /** Util.SDK_INT */
    public static final int a_5 = Build.VERSION.SDK_INT;

    /** Util.getUserAgent */
    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/1.5.5";
    }

    /** Util.inferContentType: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other. */
    public static int b(String fileName) {
        if (fileName == null) {
            return 3;
        }
        String name = fileName.toLowerCase();
        if (name.endsWith(".mpd")) {
            return 0;
        } else if (name.endsWith(".ism")) {
            return 1;
        } else if (name.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }
}

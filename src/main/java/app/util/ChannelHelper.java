package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.editor.timeline.ClipUtils;

/**
 * Identifies the build the app came from by its signing certificate.
 */
public class ChannelHelper {

    /** MD5 of the app's signing certificate, or null when it cannot be read. */
    public static String getSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return ClipUtils.getSignatureHash(info);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

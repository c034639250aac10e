/*
 * Sends one "show" event for each share target, with page "share_page" and the target's package
 * name as item.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import app.media.bytes.MediaUtils;

/**
 * Reports each app offered as a share target.
 */
public class ShareTracker {

    public static void track(Context context, String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("page", "share_page");
        bundle.putString("item", packageName);
        MediaUtils.reportEvent("show", bundle);
    }
}

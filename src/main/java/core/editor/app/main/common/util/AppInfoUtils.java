package core.editor.app.main.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The app's version name, cached once read, and the browser route to its store page.
 */
public class AppInfoUtils {
    public static String versionName;

    /**
     * Opens url in a browser; a market:// link is opened as the store's web page.
     */
    public static void openInBrowser(Context context, String url) throws MarketException {
        String webUrl = url;
        if (url.startsWith("market://")) {
            webUrl = "https://play.google.com/store/apps/" + url.substring("market://".length());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            throw new MarketException(e);
        }
    }

    /**
     * No activity could open the store page.
     */
    public static class MarketException extends Exception {
        public MarketException(Throwable cause) {
            super(cause);
        }
    }
}

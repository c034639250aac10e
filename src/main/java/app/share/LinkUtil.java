/*
 * Returns videoPath unchanged; the resolver and key arguments are not read.
 */
package app.share;

public final class LinkUtil {

    public static String pickLink(ShareDialog.ShareResolver resolver, String videoPath, String key) {
        return videoPath;
    }
}

package app.stat;

/**
 * The key an HTTP task's state is stored under: the hash of its URL.
 */
public class KeyUtils {
    public static String keyOf(String url) {
        return HashUtil.hash(url);
    }
}

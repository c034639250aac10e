/*
 * Keeps three index-aligned static tables of font asset paths, typeface names and sizes, and
 * builds a name-to-path map from the first two on a lazily created singleton.
 */
package typeface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FontRegistry {

    public static FontRegistry instance = null;

    public static String[] FONT_PATHS = new String[] {
            "fonts/Quicksand-Bold.otf",
            "fonts/Rubik-Bold.ttf",
            "fonts/MacondoSwashCaps-Regular.ttf",
            "fonts/skranji-regular.ttf", "fonts/Elsie-Black.otf", "fonts/Roboto-Medium.ttf",
            "fonts/Chunkfive.otf", "fonts/Merriweather-Bold.ttf",
            "fonts/HappyMonkey-Regular.ttf"};
    /**
     * Index i here names FONT_PATHS[i] and shares FONT_SIZES[i], so index 1 is TYPEFACE_2,
     * fonts/Rubik-Bold.ttf and 5.5f; the map loop runs over FONT_PATHS.length, so this array must
     * be at least as long.
     */
    public static String[] TYPEFACE_NAMES = new String[] {
            "TYPEFACE_1",
            "TYPEFACE_2",
            "TYPEFACE_3", "TYPEFACE_4", "TYPEFACE_5", "TYPEFACE_6", "TYPEFACE_7", "TYPEFACE_8",
            "TYPEFACE_9"};

    public static float[] FONT_SIZES = new float[] {
            5.8f, 5.5f, 5.5f, 5.0f, 4.5f, 5.0f, 5.8f, 4.5f, 4.5f
    };

    public Map<String, String> typefaceMap;

    public Map<String, String> getTypefaceMap() {
        if (typefaceMap == null) {
            // Fill the map completely before publishing it
            Map<String, String> map = new ConcurrentHashMap<>();
            for (int i = 0; i < FONT_PATHS.length; i++) {
                map.put(TYPEFACE_NAMES[i], FONT_PATHS[i]);
            }
            typefaceMap = map;
        }
        return typefaceMap;
    }

    public static FontRegistry getInstance() {
        // Creation happens under the class lock, so concurrent first calls create one instance.
        synchronized (FontRegistry.class) {
            if (instance == null) {
                instance = new FontRegistry();
            }
        }
        return instance;
    }
}

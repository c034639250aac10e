package app.editor.common.util;

import core.editor.app.main.common.util.LanguageUtils;

/**
 * Language and country codes of a language as the app stores it (its display name, e.g.
 * "繁體中文" gives "zh" and "TW"). A name the app does not offer is taken as a language code.
 */
public class LocaleUtil {

    private static String[] find(String name) {
        for (String[] language : LanguageUtils.languages) {
            if (language[0].equals(name)) {
                return language;
            }
        }
        return null;
    }

    public static String getLanguage(String name) {
        String[] language = find(name);
        return language != null ? language[1] : name;
    }

    public static String getCountry(String name) {
        String[] language = find(name);
        return language != null ? language[2] : "";
    }
}

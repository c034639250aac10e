package core.editor.app.main.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import app.prefs.AppPreferences;

/**
 * The languages the app offers, each as {name shown and stored, language code, country code}, and
 * the current one.
 */
public class LanguageUtils {
    public static final String[][] languages = {
            {"English", "en", ""},
            {"简体中文", "zh", "CN"},
            {"繁體中文", "zh", "TW"},
            {"Español", "es", ""},
            {"Português", "pt", ""},
            {"Français", "fr", ""},
            {"Deutsch", "de", ""},
            {"Italiano", "it", ""},
            {"Русский", "ru", ""},
            {"Türkçe", "tr", ""},
            {"العربية", "ar", ""},
            {"हिन्दी", "hi", ""},
            {"Bahasa Indonesia", "in", ""},
            {"ไทย", "th", ""},
            {"Tiếng Việt", "vi", ""},
            {"日本語", "ja", ""},
            {"한국어", "ko", ""},
    };

    /**
     * The stored language's name, else the name of the default locale's language (English when
     * it is not offered).
     */
    public static String getLanguage(Context context) {
        String stored = AppPreferences.getInstance(context).getLanguage((String) null);
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        Locale locale = Locale.getDefault();
        String[] match = null;
        for (String[] language : languages) {
            if (language[1].equals(locale.getLanguage())) {
                if (language[2].equals(locale.getCountry())) {
                    return language[0];
                }
                if (match == null) {
                    match = language;
                }
            }
        }
        return match != null ? match[0] : languages[0][0];
    }

    /**
     * The device's own locale, whatever language the app has switched to.
     */
    public static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * Makes the named language the default locale and the locale of the context's resources.
     */
    public static void setLanguage(Context context, String name) {
        Locale locale = Locale.getDefault();
        for (String[] language : languages) {
            if (language[0].equals(name)) {
                locale = new Locale(language[1], language[2]);
                break;
            }
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

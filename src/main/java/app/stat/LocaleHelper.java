package app.stat;

import android.content.Context;

import java.util.Locale;

/**
 * The locale code the statistics report: language, and "_COUNTRY" when there is one.
 */
public class LocaleHelper {
    public static String getLocaleCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            return null;
        }
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}

/*
 * Keeps one shared preference store on the application context, in the file "sp_vids_util", and
 * saves the detected country category to it.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.BasePreferences;

/**
 * Preferences of the app's utilities; holds the detected country category ("k_cce") that the
 * share list is ordered by.
 */
public class Preferences extends BasePreferences {
    public static volatile Preferences instance;
    public final Context context;

    public Preferences(Context context) {
        Context app = context.getApplicationContext();
        // The application context keeps the singleton from holding an activity; the given context
        // is used only when that is null.
        this.context = app != null ? app : context;
    }

    public static Preferences getInstance(Context context) {
        // Double-checked locking on the volatile field makes a single instance; the context passed
        // on later calls is ignored.
        if (instance == null) {
            synchronized (Preferences.class) {
                if (instance == null) {
                    instance = new Preferences(context);
                }
            }
        }
        return instance;
    }

    @Override
    public SharedPreferences createPreferences() {
        return openPreferences(context, "sp_vids_util", true);
    }

    public void setCountryCategory(int category) {
        getPreferences().edit().putInt("k_cce", category).apply();
    }
}

/*
 * Gives one shared accessor to the sp_debug preferences file and reads a single stored string from
 * it. getInstance creates the object lazily with double-checked locking on the volatile field.
 * createPreferences opens the file through BasePreferences using the stored context.
 */
package app.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.BasePreferences;

public class DebugPrefs extends BasePreferences {
    public static volatile DebugPrefs instance;
    public Context appContext;

    public DebugPrefs(Context context) {
        Context c = context.getApplicationContext();
        // Holding the application context rather than an activity keeps the singleton from pinning
        // a screen; the given context is used when that call returns null.
        appContext = c != null ? c: context;
    }

    public static DebugPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (DebugPrefs.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls get the same instance
                    // whatever context they pass.
                    instance = new DebugPrefs(context);
                }
            }
        }
        return instance;
    }

    public String getSavedKey() {
        // Returns null when k_no has never been written.
        return getPreferences().getString("k_no", null);
    }

    @Override
    public SharedPreferences createPreferences() {
        return openPreferences(appContext, "sp_debug", true);
    }
}

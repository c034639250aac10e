/*
 * Process-wide preference store, created lazily as a singleton that keeps the application context
 * when one is available. Its storage comes from BasePreferences.openPreferences under the name
 * "sp_vids_maker" with migration enabled. It keeps per-key timestamps under a "k_ast_" prefix and
 * reads the saved language under "k_alang".
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.media.text.CommonUtils;

public class AppPreferences
        extends BasePreferences {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile AppPreferences instance;
    public Context context;

    public AppPreferences(Context context) {
        super();
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
    }
    public long getTimestamp(String key) {
        // Returns 0 when no timestamp has been saved for this key.
        return getLong2("k_ast_" + key, 0L);
    }
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(context);
                }
            }
        }
        return instance;
    }

    public String getLanguage(String key) {
        // The parameter is the value returned when no language is saved, and callers pass null.
        return getPreferences().getString("k_alang", key);
    }

    @Override
    public SharedPreferences createPreferences() {
        return openPreferences(context, "sp_vids_maker", true);
    }


    public void saveTimestamp(String key) {
        putLong2(CommonUtils.concat("k_ast_", key), System.currentTimeMillis());
    }
}

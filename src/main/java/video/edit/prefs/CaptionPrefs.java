/*
 * Lazily creates one shared preferences object backed by the "sp_video_edit_config" store and
 * reads a single boolean flag from it.
 */
package video.edit.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.BasePreferences;

public class CaptionPrefs extends BasePreferences {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile CaptionPrefs instance;
    public Context context;

    /**
     * Prefers the application context so the static singleton does not keep an activity context
     * alive.
     */
    public CaptionPrefs(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    public static CaptionPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (CaptionPrefs.class) {
                if (instance == null) {
                    instance = new CaptionPrefs(context);
                }
            }
        }
        return instance;
    }

    @Override
    public SharedPreferences createPreferences() {
        return openPreferences(context, "sp_video_edit_config", true);
    }

    public boolean isCaptionFirstShown() {
        // Reads true until the key has been written.
        return getPreferences().getBoolean("k_dd_cptn_frst_shwn_cptn_tm", true);
    }
}

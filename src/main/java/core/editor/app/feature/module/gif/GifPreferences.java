/*
 * Gives one process-wide preferences object over the "sp_gif" store, created lazily by getInstance
 * with double-checked locking on the volatile field so concurrent first callers share one
 * instance. The first caller's context is the one kept, and later contexts are ignored.
 */
package core.editor.app.feature.module.gif;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.BasePreferences;

/**
 * Settings of the video-to-GIF screen: the frame rate ("gif_frame") and the tips shown once ("k_gcfs",
 * "k_gcfe20").
 */
public class GifPreferences extends BasePreferences {

    public static volatile GifPreferences instance;

    public static GifPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (GifPreferences.class) {
                if (instance == null) {
                    instance = new GifPreferences(context);
                }
            }
        }
        return instance;
    }

    public Context context;

    public GifPreferences(Context context) {
        // The application context is kept when it exists, so the static instance does not hold on
        // to an activity.
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    @Override
    public SharedPreferences createPreferences() {
        return openPreferences(context, "sp_gif", true);
    }
}

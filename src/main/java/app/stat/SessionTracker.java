package app.stat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the statistics session of the app: how many times it was started and when it last
 * started and was last seen alive (file "sp_stat_session").
 */
public class SessionTracker {
    public static SessionTracker instance;
    public final SharedPreferences preferences;

    public SessionTracker(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("sp_stat_session", Context.MODE_PRIVATE);
    }

    public static synchronized SessionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SessionTracker(context);
        }
        return instance;
    }

    public void reportStart() {
        preferences.edit()
                .putInt("k_start_count", preferences.getInt("k_start_count", 0) + 1)
                .putLong("k_last_start", System.currentTimeMillis())
                .apply();
    }

    public void reportAlive() {
        preferences.edit().putLong("k_last_alive", System.currentTimeMillis()).apply();
    }
}

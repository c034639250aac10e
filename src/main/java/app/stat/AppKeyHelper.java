/*
 * Returns one random per-installation token, creating and storing it in shared preferences on
 * first use.
 */
package app.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The statistics token of this installation: made once and kept in "sp_stat_token".
 */
public class AppKeyHelper {
    /**
     * Synchronized so concurrent first calls can't store two tokens; the token is 32 hex
     * characters.
     */
    public static synchronized String getToken(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("sp_stat_token", Context.MODE_PRIVATE);
        String token = preferences.getString("k_tk", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("k_tk", token).apply();
        }
        return token;
    }
}

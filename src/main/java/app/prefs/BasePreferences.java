/*
 * Base for preference stores: it opens the backing SharedPreferences lazily on first use and
 * forwards typed reads and writes to it. Subclasses choose the store in createPreferences, and
 * AppPreferences does so through openPreferences. That method prefers an MMKV instance and falls
 * back to plain SharedPreferences when MMKV cannot be initialized. Writes use apply, so they are
 * asynchronous and report no failure.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.Logger;

import com.tencent.mmkv.MMKV;

public abstract class BasePreferences {
    public SharedPreferences preferences;

    public final SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = createPreferences();
        }
        return preferences;
    }

    public boolean getBoolean2(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public SharedPreferences openPreferences(Context context, String name, boolean useMMKV) {
        // Path to MMKV storage
        String mmkvPath = MMKV.getRootDir();
        if (TextUtils.isEmpty(mmkvPath)) {
            try {
                mmkvPath = MMKV.initialize(context);
            } catch (UnsatisfiedLinkError e) {
                // A missing native library leaves the path empty, which sends control to the
                // fallback below.
                Logger.error("VidsMakerSharedPrefs", "getMMKVSharedPreference: ", e);
            }
        }
        if (TextUtils.isEmpty(mmkvPath)) {
            // Mode 0 keeps the file private to the app.
            return context.getSharedPreferences(name, 0);
        }
        if (MMKV.getRootDir() == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV mmkv = MMKV.mmkvWithID(name, MMKV.SINGLE_PROCESS_MODE);
        // Migrate old SharedPreferences to MMKV if the marker key does not exist
        if (useMMKV && !mmkv.getBoolean(name, false)) {
            mmkv.importFromSharedPreferences(context.getSharedPreferences(name, 0));
            mmkv.putBoolean(name, true);
        }
        return mmkv;
    }

    public long getLong2(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public int getInt2(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public void putString2(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value).apply();
    }

    public abstract SharedPreferences createPreferences();

    public void putBoolean2(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value).apply();
    }

    public void putLong2(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value).apply();
    }
}

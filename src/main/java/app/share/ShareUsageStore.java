/*
 * Stores the last time each share target was used, per share type, in a preferences file through
 * BasePreferences. A single lazily created instance is shared by every caller; it is built with
 * double-checked locking on a volatile field and holds the application context when one is
 * available. Keys join "lastUseTime", the class name and the type, so entries for the same class
 * under different types are kept apart. A missing entry reads as 0.
 */
package app.share;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.BasePreferences;

public class ShareUsageStore extends BasePreferences {

    public static volatile ShareUsageStore instance;
    public Context context;

    public ShareUsageStore(Context context) {
        Context ctx = context.getApplicationContext();
        this.context = ctx != null ? ctx : context;
    }

    public static ShareUsageStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareUsageStore.class) {
                if (instance == null) {
                    instance = new ShareUsageStore(context);
                }
            }
        }
        return instance;
    }

    public void setLastUseTime(String className, int shareType, long time) {
        putLong2("lastUseTime"+className+shareType, time);
    }

    public long getLastUseTime(String className, int shareType) {
        return getLong2("lastUseTime"+className+shareType, 0L);
    }

    @Override
    public SharedPreferences createPreferences() {
        return openPreferences(context, "sp_share", true);
    }
}

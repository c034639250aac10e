/*
 * Stand-in for the in-house stats SDK (package sdk), which cannot be had: it keeps what it is
 * given and sends nothing.
 */
package sdk;

import android.content.Context;

public class LogConfig {
    public static LogConfig instance;
    public boolean enabled;
    public boolean initialized;
    public int level;

    public static synchronized LogConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LogConfig();
        }
        return instance;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

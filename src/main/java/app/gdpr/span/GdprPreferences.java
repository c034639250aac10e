/*
 * A single shared preferences object for the GDPR screens, created on first use. Its
 * SharedPreferences come from openPreferences in the base class, called on the file name "sp_gdpr"
 * with a true flag.
 */
package app.gdpr.span;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.BasePreferences;

public class GdprPreferences extends BasePreferences {

  public static volatile GdprPreferences instance;

  public static GdprPreferences getInstance(Context context) {
    // Double-checked locking. The volatile field lets the unlocked first check see a fully built
    // instance. The second check, inside the lock, stops two racing threads from both constructing
    // one.
    if (null == instance) {
      synchronized (GdprPreferences.class) {
        if (null == instance) {
          instance = new GdprPreferences(context);
        }
      }
    }

    return instance;
  }

  public Context context;

  public GdprPreferences(Context context) {
    // Keeping the application context stops the long-lived object from holding the first caller's
    // activity. The passed context is only the fallback when getApplicationContext returns null.
    Context appContext = context.getApplicationContext();
    this.context = appContext != null ? appContext : context;
  }

  @Override
  public SharedPreferences createPreferences() {
    return openPreferences(context, "sp_gdpr", true);
  }
}

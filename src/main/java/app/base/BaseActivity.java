/*
 * Base class for the app's activities that sets up shared analytics and the saved locale.
 * attachBaseContext wraps the incoming context with the saved language before onCreate runs.
 * onCreate fills the static analytics reporter on MediaUtils if it is unset, applies any saved
 * language, then reports a "dau" label and a start event. onDestroy calls two input method manager
 * methods by reflection before the superclass teardown, unless a subclass returns false from
 * shouldClearInputMethod. The remaining lifecycle overrides only delegate.
 */
package app.base;

import android.support.v7.app.AppCompatActivity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.prefs.AppPreferences;
import app.report.EventReporter;
import core.editor.app.main.common.util.LanguageUtils;
import app.util.ReflectArg;
import app.util.VideoUtils;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reporter lives in a static field, so only the first activity created in the process
        // assigns it and later activities reuse it.
        if(app.media.bytes.MediaUtils.analytics == null) {
            app.media.bytes.MediaUtils.analytics = EventReporter.getInstance(this);
        }

        // A null default means no saved language, in which case the system locale is left as it
        // is.
        String lang = AppPreferences.getInstance(this).getLanguage((String)null);
        if(lang != null) {
            LanguageUtils.setLanguage(this, lang);
        }

        // Runs on each activity creation, so every new activity instance sends both events.
        app.media.bytes.MediaUtils.analytics.reportVideoLabel("dau", null);
        app.media.bytes.MediaUtils.analytics.reportStart();
    }

    @Override
    public void onDestroy() {
        if(this.shouldClearInputMethod()) {
            // Release the input method manager's references to this window
            InputMethodManager manager = (InputMethodManager)this.getSystemService("input_method");
            // Done before super.onDestroy so the decor view's window token can still be read.
            VideoUtils.invokeDeclaredMethod(manager, "windowDismissed", new ReflectArg(this.getWindow().getDecorView().getWindowToken(), IBinder.class));
            VideoUtils.invokeDeclaredMethod(manager, "startGettingWindowFocus", new ReflectArg((Object)null, View.class));
        }

        super.onDestroy();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(app.media.bytes.MediaUtils.wrapLocale(newBase, AppPreferences.getInstance(newBase).getLanguage((String)null)));
    }

    @Override
    public PackageManager getPackageManager() {
        return this.getApplicationContext().getPackageManager();
    }

    /**
     * Subclasses override this to return false and skip the reflective input method cleanup in
     * onDestroy.
     */
    public boolean shouldClearInputMethod() {
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

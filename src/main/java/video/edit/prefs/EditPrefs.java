/*
 * Tracks a per-function "new" flag in the "sp_video_edit" store, keyed "k_nfp_" plus each
 * NewFunctionId name, together with the summary flag "k_svebrd". The constructor seeds a true flag
 * for each function that has no stored key yet and raises the summary flag if it seeded any.
 * clearNotice lowers one function's flag and drops the summary flag once no function reads true.
 * getInstance lazily builds the single shared instance, so the seeding runs once per process.
 */
package video.edit.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.media.text.CommonUtils;
import app.merge.function.NewFunctionId;
import app.prefs.BasePreferences;

public class EditPrefs extends BasePreferences {
    public static volatile EditPrefs instance;
    public Context context;

    public EditPrefs(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        NewFunctionId[] values = NewFunctionId.values();
        // With no functions defined, the whole store is wiped instead of seeded.
        if (values.length == 0) {
            getPreferences().edit().clear().apply();
            return;
        }
        // Every function without a stored flag is marked as new.
        boolean changed = false;
        for (Enum newFunctionId : values) {
            // Only absent keys are written, so a flag already lowered by clearNotice stays false
            // on later launches; only newly added enum constants start as true.
            if (!getPreferences().contains(CommonUtils.builder("k_nfp_").append(newFunctionId.toString()).toString())) {
                putBoolean2(CommonUtils.builder("k_nfp_").append(newFunctionId.toString()).toString(), true);
                changed = true;
            }
        }
        // For example, if one new constant appears, its key is written true and "k_svebrd" becomes
        // true as well; if every key already existed, the summary flag is left as stored.
        if (changed) {
            putBoolean2("k_svebrd", true);
        }
    }

    public static EditPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (EditPrefs.class) {
                if (instance == null) {
                    instance = new EditPrefs(context);
                }
            }
        }
        return instance;
    }

    @Override
    public SharedPreferences createPreferences() {
        return openPreferences(context, "sp_video_edit", true);
    }

    public boolean hasNotice(NewFunctionId function) {
        // A function with no stored key reads as not new.
        return getBoolean2(CommonUtils.builder("k_nfp_").append(function.toString()).toString(), false);
    }

    public void clearNotice(NewFunctionId function) {
        putBoolean2(CommonUtils.builder("k_nfp_").append(function.toString()).toString(), false);
        // The scan runs only while the summary flag is up and stops at the first function still
        // flagged, so the summary flag falls only when the last flagged function is cleared.
        if (getPreferences().getBoolean("k_svebrd", false)) {
            boolean hasNotice = false;
            for (NewFunctionId newFunctionId : NewFunctionId.values()) {
                if (hasNotice(newFunctionId)) {
                    hasNotice = true;
                    break;
                }
            }
            if (!hasNotice) {
                putBoolean2("k_svebrd", false);
            }
        }
    }
}

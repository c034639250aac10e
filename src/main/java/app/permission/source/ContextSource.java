package app.permission.source;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * A request made from a Context; only an Activity can tell whether a rationale should be shown.
 */
public class ContextSource extends PermissionSource {
    public final Context context;

    public ContextSource(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        if (Build.VERSION.SDK_INT < 23 || !(context instanceof Activity)) {
            return false;
        }
        return ((Activity) context).shouldShowRequestPermissionRationale(permission);
    }
}

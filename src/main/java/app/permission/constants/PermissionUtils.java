package app.permission.constants;

import android.content.Context;

import app.permission.check.PermissionChecker;
import app.permission.source.ContextSource;

/**
 * Entry points of the permission library.
 */
public class PermissionUtils {
    public static final PermissionChecker checker = new PermissionChecker();

    public static PermissionOptions with(Context context) {
        return new PermissionOptions(new ContextSource(context));
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return checker.hasPermissions(context, permissions);
    }

    public static boolean hasPermission(Context context, String permission) {
        return checker.hasPermissions(context, permission);
    }

    /**
     * True when the system would no longer explain one of the denied permissions, i.e. the user
     * chose not to be asked again: only the settings page can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, String... deniedPermissions) {
        ContextSource source = new ContextSource(context);
        for (String permission : deniedPermissions) {
            if (!source.shouldShowRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}

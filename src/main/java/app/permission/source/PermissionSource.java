package app.permission.source;

/**
 * Where a permission request comes from.
 */
public abstract class PermissionSource {
    public abstract boolean shouldShowRationale(String permission);
}

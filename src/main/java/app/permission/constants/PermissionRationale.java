package app.permission.constants;

import android.content.Context;

/**
 * Explains permissions the user has denied before, then lets the request go on.
 */
public interface PermissionRationale<T> {
    void showRationale(Context context, T data, PermissionAction action);
}

/*
 * Each setter returns the builder so permissions, the granted action and the denied action can be
 * chained before start.
 */
package app.permission.request;

import java.util.List;

import app.permission.constants.Action;

/**
 * Fluent set-up of a permission request.
 */
public interface PermissionRequestBuilder {
    PermissionRequestBuilder permission(String... permissions);

    PermissionRequestBuilder onGranted(Action<List<String>> onGranted);

    PermissionRequestBuilder onDenied(Action<List<String>> onDenied);

    void start();
}

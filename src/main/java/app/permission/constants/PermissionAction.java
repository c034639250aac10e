package app.permission.constants;

/**
 * What a rationale continues with once it has been shown: the system request.
 */
public interface PermissionAction {
    void startPermissionActivity();
}

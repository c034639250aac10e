package app.permission.constants;

/**
 * An operation PermissionActivity runs for the app (the settings page); startDelayed is called
 * when the user comes back.
 */
public interface PermissionOperation {
    void startDelayed();

    /**
     * Called after returning from the settings page.
     */
    interface Callback {
        void onCallback();
    }
}

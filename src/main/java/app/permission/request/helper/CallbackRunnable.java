package app.permission.request.helper;

import app.permission.constants.PermissionOperation;

/**
 * Runs the helper's callback after the user comes back from the settings page.
 */
public class CallbackRunnable implements Runnable {
    public final PermissionRequestHelper helper;

    public CallbackRunnable(PermissionRequestHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        PermissionOperation.Callback callback = PermissionRequestHelper.getCallback(helper);
        if (callback != null) {
            callback.onCallback();
        }
    }
}

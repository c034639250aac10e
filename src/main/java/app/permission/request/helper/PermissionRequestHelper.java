/*
 * Holds the permissions, callback and source for one permission operation, and can be registered
 * as a PermissionActivity listener. startDelayed posts a CallbackRunnable for this helper on a
 * shared main-thread handler after 100 ms.
 */
package app.permission.request.helper;

import app.permission.constants.PermissionOperation;
import app.permission.source.PermissionSource;
import app.util.MainHandler;

import com.lanvolia.videoeditor.videocreator.base.andpermission.PermissionActivity;

public class PermissionRequestHelper
        implements PermissionOperation,
        PermissionActivity.PermissionListener {

    public static final MainHandler handler = new MainHandler();
    public String[] permissions;
    public PermissionOperation.Callback callback;
    public PermissionSource source;

    public PermissionRequestHelper(PermissionSource source) {
        this.source = source;
    }

    /**
     * Static accessor for the stored callback; it returns null until a callback has been set.
     */
    public static PermissionOperation.Callback getCallback(PermissionRequestHelper helper) {
        return helper.callback;
    }

    @Override
    public void startDelayed() {
        handler.runDelayed(new CallbackRunnable(this), 100L);
    }
}

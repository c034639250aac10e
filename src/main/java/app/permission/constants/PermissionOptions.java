package app.permission.constants;

import app.permission.request.helper.PermissionRequestHelper;
import app.permission.source.PermissionSource;

/**
 * The starting point of a permission operation on one source.
 */
public class PermissionOptions {
    public final PermissionSource source;

    public PermissionOptions(PermissionSource source) {
        this.source = source;
    }

    public Setting setting() {
        return new Setting(source);
    }

    /**
     * The route to the app's settings page.
     */
    public static class Setting {
        public final PermissionSource source;

        public Setting(PermissionSource source) {
            this.source = source;
        }

        public PermissionOperation create() {
            return new PermissionRequestHelper(source);
        }
    }
}

package app.permission.constants;

import android.Manifest;

public final class StoragePermissions {
    /**
     * hasPermissions returns true for this array only when both entries are granted.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}

package app.util;

import android.content.DialogInterface;

/**
 * The cancel button of the permission dialog: cancels it, so its cancel listener runs.
 */
public enum PermissionDialogNegativeListener implements DialogInterface.OnClickListener {
    INSTANCE;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

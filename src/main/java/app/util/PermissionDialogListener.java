/*
 * Holds a permission request's listener, source and permissions until its dialog is cancelled,
 * then reports the request as denied through VideoUtils.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import app.gdpr.callback.ConsentChangeListener;

/**
 * Cancelling the dialog that asks to grant a permission again ends the request as denied.
 */
public class PermissionDialogListener implements DialogInterface.OnCancelListener {
    public final Context context;
    public final ConsentChangeListener listener;
    public final String source;
    public final String[] permissions;

    public PermissionDialogListener(Context context, ConsentChangeListener listener, String source, String[] permissions) {
        this.context = context;
        this.listener = listener;
        this.source = source;
        this.permissions = permissions;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This also runs when the cancel button calls dialog.cancel(), so both ways end as a
        // denial.
        VideoUtils.onPermissionDenied(listener, source, permissions);
    }
}

/*
 * When the dialog is cancelled, passes the handler, title and items it was built with to
 * VideoUtils.onPermissionDenied. Which control on the dialog caused the cancel plays no part in
 * what follows.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import app.gdpr.callback.ConsentChangeListener;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    private final Context context;
    private final ConsentChangeListener handler;
    private final String title;
    private final String[] items;

    @Override
    public final void onCancel(DialogInterface dialog) {
        VideoUtils.onPermissionDenied(handler, title, items);
    }

    public CancelDialogListener(Context context, ConsentChangeListener handler, String title, String[] items) {
        this.context = context;
        this.handler = handler;
        this.title = title;
        this.items = items;
    }
}

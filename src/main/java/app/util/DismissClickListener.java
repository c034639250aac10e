/*
 * Stateless shared listener that cancels the dialog whichever button is pressed, ignoring the
 * button index.
 */
package app.util;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private DismissClickListener() {}
}

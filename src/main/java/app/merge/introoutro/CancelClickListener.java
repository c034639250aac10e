/*
 * Closes the PartSelectDialog it was built with when its button is clicked, without calling the
 * dialog's callback.
 */
package app.merge.introoutro;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final PartSelectDialog dialog;

    public CancelClickListener(PartSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}

package app.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * Click on the dialog's negative button: hands it to the listener as BUTTON_NEGATIVE; with no listener
 * the dialog is dismissed.
 */
public class NegativeClickListener implements View.OnClickListener {
    public final CustomDialog dialog;
    public final DialogInterface.OnClickListener listener;

    public NegativeClickListener(CustomDialog dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        } else {
            dialog.dismiss();
        }
    }
}

/*
 * Handles the dialog's negative button, whose action depends on the dialog's dismissOnConfirm
 * flag.
 */
package merge.speed;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {

    public final SpeedDialog dialog;

    public CancelClickListener(SpeedDialog dialog) { this.dialog = dialog; }

    @Override
    public void onClick(View v) {
        // With the flag set, the button dismisses instead of cancelling, so the listener gets
        // onDismiss, which the segment listeners treat as deleting the selected segment.
        if (dialog.dismissOnConfirm) {
            dialog.dialog.dismiss();
            if (dialog.listener != null) {
                dialog.listener.onDismiss();
            }
        } else {
            dialog.dialog.cancel();
        }
    }
}

package app.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dismisses its dialog when the system closes its dialogs because the home key was pressed.
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    public final CustomDialog dialog;

    public HomeKeyReceiver(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            dialog.dismiss();
        }
    }
}

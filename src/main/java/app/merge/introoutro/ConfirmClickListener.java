/*
 * Handles the confirm button of a PartSelectDialog by passing the active part's bitmap to the
 * dialog's callback and then dismissing the dialog.
 */
package app.merge.introoutro;

import android.content.DialogInterface;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.crop.renderview.CropPartView;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final PartSelectDialog dialog;

    public ConfirmClickListener(PartSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        CropPartView activePart = dialog.getActivePart();
        // The bitmap goes out only when both a callback and an active part view exist, but the
        // dialog closes in every case.
        if (dialog.getCallback() != null && activePart != null) {
            dialog.getCallback().onBitmapReady(activePart.getPartBitmap());
        }
        dialog.dismiss();
    }
}

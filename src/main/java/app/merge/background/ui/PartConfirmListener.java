/*
 * Positive-button handler for PartPictureDialog: it hands the crop view's part bitmap to the
 * callback when one is set, then dismisses the dialog either way.
 */
package app.merge.background.ui;

import android.content.DialogInterface;

public class PartConfirmListener implements DialogInterface.OnClickListener {
    public final PartPictureDialog owner;

    @Override public void onClick(DialogInterface dlg,int which){
        if(PartPictureDialog.getCallback(owner)!=null){
            PartPictureDialog.getCallback(owner).onBitmapChosen(PartPictureDialog.getPictureView(owner).getPartBitmap());
        }
        owner.dismiss();
    }

    public PartConfirmListener(PartPictureDialog owner) {
        this.owner = owner;
    }
}

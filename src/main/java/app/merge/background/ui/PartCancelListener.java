/*
 * Negative-button handler for PartPictureDialog that only dismisses the dialog; the clicked index
 * is ignored.
 */
package app.merge.background.ui;

import android.content.DialogInterface;

public class PartCancelListener implements DialogInterface.OnClickListener {
    public final PartPictureDialog owner;

    public PartCancelListener(PartPictureDialog owner){
        this.owner = owner;
    }

    @Override public void onClick(DialogInterface dlg,int which) {
        owner.dismiss();
    }
}

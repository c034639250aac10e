/*
 * Receives the bitmap from the part-select dialog for one picture and applies it to an
 * InoutroPanel. A non-null bitmap sets the panel's loading state, applies the picture with its
 * path and reports a confirm click tagged with the item name. A null bitmap shows an error toast
 * instead.
 */
package app.merge.introoutro;

import android.graphics.Bitmap;
import android.os.Bundle;

import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;

import com.lanvolia.videoeditor.videocreator.R;

public class IntroOutroPictureCallback implements PartSelectDialog.PartSelectCallback {

    public final InoutroPanel panel;
    public final String picturePath;
    public final String itemName;

    public IntroOutroPictureCallback(InoutroPanel panel, String picturePath, String itemName) {
        this.panel = panel;
        this.picturePath = picturePath;
        this.itemName = itemName;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (bitmap != null) {
            panel.setLoading(true, false);
            InoutroPanel.applyPicture(this.panel, this.picturePath, bitmap, true);
            String itemName = this.itemName;
            Bundle bundle = CommonUtils.bundleOf("page", "merge_add_inoutro_picture_adjust_dialog", "btn", "confirm");
            bundle.putString("item", itemName);
            MediaUtils.reportEvent("click", bundle);
        } else {
            MediaUtils.showShortToast(R.string.vids_edit_intro_and_outro_error);
        }
    }
}
